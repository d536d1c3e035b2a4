/*
 * Keeps a list of live activities, which BaseActivity adds on create and removes on destroy, so
 * that popAllActivityExceptOne can finish every other screen at once. getMessage is a separate
 * static helper: it fetches the unread-message count off the main thread and hands it back on the
 * main thread.
 */
package com.brivarel.shop;

import android.app.Activity;
import android.content.Context;

import com.brivarel.shop.api.StoreApi;
import com.brivarel.shop.bean.MessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The stack of open activities, and the unread-message count.
 */
public class AppManager {
    /**
     * The list is in the order the activities were opened; the same activity could be added twice,
     * and remove takes out only the first match.
     */
    private final List<Activity> activities = new ArrayList<>();

    public interface Callback<T> {
        void callback(T bean);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void popAllActivityExceptOne(Class<?> keep) {
        // The loop walks a copy because entries are removed inside it; removing from the list
        // being walked would throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            // The class must match exactly, so a subclass of keep is finished too; when a finished
            // activity's onDestroy later calls removeActivity, that call changes nothing.
            if (activity.getClass() != keep) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * Gives the callback the server's message count, or null when the request or the server fails.
     */
    public static void getMessage(Context context, final Callback<MessageBean> callback) {
        // An empty parameter map is sent, and because results are observed on the main thread the
        // callback always runs on the UI thread.
        StoreApi.getInstance(context).messageNum(new HashMap<String, String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MessageBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.callback(null);
                    }

                    @Override
                    public void onNext(MessageBean bean) {
                        callback.callback(bean != null && bean.error == 0 ? bean : null);
                    }
                });
    }
}
