/*
 * Base of every screen: on create it joins the app's activity list and, if it declares event
 * handlers, the EventBus; on destroy it undoes both. It also owns one lazily built loading dialog
 * and builds intents whose extras are given as string pairs.
 */
package com.brivarel.shop.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.brivarel.shop.MainApplication;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends AppCompatActivity {
    /**
     * These are aliases of this, handy inside anonymous classes, where this means the inner
     * object.
     */
    protected Context mContext = this;
    protected Activity mActivity = this;
    /**
     * This is the runtime subclass's simple name, for example "CartActivity", so log lines name
     * the concrete screen.
     */
    protected String TAG = getClass().getSimpleName();
    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getApplication().activityManager.addActivity(this);
        // EventBus register throws when a class has no @Subscribe methods, so registration is
        // skipped for screens without handlers.
        if (hasSubscriber()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog before the window goes away avoids a leaked-window error when the
        // activity is destroyed while the dialog is showing.
        dismissLoadingDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        MainApplication.getApplication().activityManager.removeActivity(this);
        super.onDestroy();
    }

    private boolean hasSubscriber() {
        // The walk goes from the runtime class up to, but not including, BaseActivity; on a plain
        // BaseActivity the loop never runs and the answer is false.
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void showLoadingDialog() {
        // The dialog is built once and reused, so repeated calls never stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // The isFinishing check avoids showing a window for an activity that is already on its way
        // out.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Each kv entry is a {key, value} pair put as a String extra.
     */
    public void startAct(Class<?> c, String[]... kv) {
        startActivity(intentOf(c, kv));
    }

    public void startActForResult(Class<?> c, int requestCode, String[]... kv) {
        startActivityForResult(intentOf(c, kv), requestCode);
    }

    private Intent intentOf(Class<?> c, String[][] kv) {
        Intent intent = new Intent(this, c);
        // Each pair needs at least two entries, and entries after the second are ignored; with no
        // pairs, the intent has no extras.
        for (String[] pair : kv) {
            intent.putExtra(pair[0], pair[1]);
        }
        return intent;
    }
}
