/*
 * Holds app-wide state: the Application instance set in onCreate, the fetched user in userInfo,
 * the chosen country and the activity stack. User id and access token live in preferences, so they
 * survive restarts, while userInfo and countryInfo live only in memory and are empty again in a
 * new process. The static preference helpers go through application, so they need onCreate to have
 * run first.
 */
package com.brivarel.shop;

import android.app.Application;
import android.content.Context;

import com.brivarel.shop.api.StoreApi;
import com.brivarel.shop.bean.user.UserInfo;
import com.brivarel.shop.utils.FireBaseUtil;
import com.brivarel.shop.utils.LogUtils;
import com.brivarel.shop.utils.PreferencesUtils;
import com.brivarel.shop.view.address.model.AddressData;

import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainApplication extends Application {
    /**
     * These are preference keys; renaming one leaves values already stored under the old name
     * unread.
     */
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_ACCESS_TOKEN = "accessToken";

    private static MainApplication application;
    public static UserInfo userInfo;
    /**
     * This is set either by the user's choice in AreaCodeListActivity or, while it is still null,
     * from the fetched user profile.
     */
    private static AddressData.AddressInfo countryInfo;

    /**
     * There is one manager per process, and BaseActivity registers every screen here.
     */
    public final AppManager activityManager = new AppManager();

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be set before anything calls the static accessors, which all go through this
        // reference.
        application = this;
    }

    public static MainApplication getApplication() {
        return application;
    }

    public FireBaseUtil getFireBaseUtil() {
        return FireBaseUtil.getInstance(this);
    }

    public static AddressData.AddressInfo getCountryInfo() {
        return countryInfo;
    }

    public static AddressData.AddressInfo getCountryVo() {
        return countryInfo;
    }

    public static void setCountryInfo(AddressData.AddressInfo info) {
        countryInfo = info;
    }

    public static void setUserId(String userId) {
        PreferencesUtils.putString(application, KEY_USER_ID, userId);
    }

    /**
     * The stored user id (named so as not to clash with Context's own getUserId()).
     */
    public static String getLoginUserId() {
        return PreferencesUtils.getString(application, KEY_USER_ID);
    }

    public static void userAccessToken(String token) {
        PreferencesUtils.putString(application, KEY_ACCESS_TOKEN, token);
    }

    public static String getAccessToken() {
        return PreferencesUtils.getString(application, KEY_ACCESS_TOKEN);
    }

    /**
     * Fetches the signed-in user into {@link #userInfo} (null when the server sends no user), takes
     * the user's country as the app's until one is chosen, and then runs done on the main thread,
     * also after a failed request.
     */
    public static void loadUserInfo(Context context, final Runnable done) {
        StoreApi.getInstance(context).userInfo(new HashMap<String, String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request leaves userInfo as it was, so the previously loaded
                        // user stays in place.
                        LogUtils.e("MainApplication", "userInfo: " + e);
                        if (done != null) {
                            done.run();
                        }
                    }

                    @Override
                    public void onNext(UserInfo info) {
                        // An answer whose data is null clears userInfo instead of keeping an empty
                        // user object.
                        userInfo = info != null && info.data != null ? info : null;
                        // A country that is already set, for example one picked on the country
                        // list, is never overwritten by the profile's country.
                        if (countryInfo == null && userInfo != null) {
                            countryInfo = userInfo.data.country;
                        }
                        if (done != null) {
                            done.run();
                        }
                    }
                });
    }
}
