/*
 * Runs third-party login through an Activity and reports each outcome to a LoginCallback as
 * success or failure with a numeric code. Builder collects the Activity, the callback and
 * per-platform settings; the constructor copies them and, when Facebook is enabled, sets up the
 * SDK and its result callback. login dispatches on the platform. For Facebook with a current token
 * it builds a ShareUser from the cached Profile and runs a Graph "me" request before reporting.
 * Without a token it starts SDK login, whose result only arrives if the hosting Activity forwards
 * onActivityResult to onActResult; after that a Handler polls for the Profile.
 */
package com.brivarel.shop.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brivarel.shop.utils.LogUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginUtil {
    private String TAG = LogUtils.getTag(getClass());
    private Activity context;
    // google
    static final int RC_GG_SIGN_IN = 102;

    // twitter
    private String TW_API_KEY;
    private String TW_API_SECRET;

    // facebook
    private CallbackManager callbackManager;
    /**
     * Gates loginFacebook and onActResult; while it is false, callbackManager stays null and
     * initFb is never called.
     */
    private boolean IS_FB = false;

    LoginCallback loginCallback;
    /**
     * Holds the platform from the last login or logout call.
     */
    SharePlatform sharePlatform;
    /**
     * Package names that can be passed to isPackName to test whether that app is installed.
     */
    public static String fbPName = "com.facebook.katana";
    public static String ggPName = "com.google.android.apps.plus";
    public static String twitterPName = "com.twitter.android";

    /**
     * All setup happens here, so Builder.init must have supplied the Activity before build: initFb
     * hands it to the Facebook SDK at once.
     */
    public LoginUtil(Builder builder) {
        this.loginCallback = builder.loginCallback;
        this.context = builder.context;
        this.TW_API_KEY = builder.TW_API_KEY;
        this.TW_API_SECRET = builder.TW_API_SECRET;
        this.IS_FB = builder.IS_FB;
        if (IS_FB) {
            this.callbackManager = builder.callbackManager;
            initFb();
        }
    }

    /**
     * Registers on the shared LoginManager instance. Cancel reports code -1 and an SDK error
     * reports -2. Success does not read the profile directly; it hands off to handler.
     */
    private void initFb() {
        /* 初始化fb sdk*/
        FacebookSdk.sdkInitialize(context);
        LogUtils.d(TAG, ">>>>initFb>>>");
        getLoginManager().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtils.d(TAG, ">>>>onSuccess>>>");
                loginResult.getAccessToken().getToken();
                // The Profile may not be loaded yet right after login, so message 1 goes to
                // handler after 2000 ms, and handler keeps polling until a profile exists.
                handler.sendEmptyMessageDelayed(1, 2000);
            }

            @Override
            public void onCancel() {
                loginCallback.failure(SharePlatform.FACEBOOK, -1, new Exception("用户取消"));
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                loginCallback.failure(SharePlatform.FACEBOOK, -2, exception);
            }
        });
    }

    /**
     * 登录 第三方
     *
     * @param sharePlatform
     */
    public void login(SharePlatform sharePlatform, int type) {
        this.sharePlatform = sharePlatform;
        // A platform not listed here reaches default, and loginCallback is not called at all.
        switch (sharePlatform) {
            case FACEBOOK:
                loginFacebook(type);
                break;
            case TWITTER:
                loginTwitter();
                break;
            case GOOGLE:
                loginGoogle();
                break;
            default:

                break;
        }
    }

    /**
     * Only FACEBOOK has an action; any other platform is just stored.
     */
    public void logout(SharePlatform sharePlatform) {
        this.sharePlatform = sharePlatform;
        switch (sharePlatform) {
            case FACEBOOK:
                logoutFacebook();

                break;
            default:

                break;
        }
    }

    private void loginGoogle() {

    }

    private void loginTwitter() {
    }

    private void logoutFacebook() {
        // getLoginManager also reapplies the audience and behaviour settings before logging out.
        getLoginManager().logOut();
    }

    /**
     * Has four outcomes. Without initialisation it reports failure -1, the same code as a user
     * cancel. With a token and a cached profile it builds a ShareUser and calls getFbF, carrying
     * type. With a token but no profile it reports failure -3. With no token it calls
     * performLogin; that path ends in handler, which never sets type on the user.
     */
    private void loginFacebook(int type) {
        if (!IS_FB) {
            loginCallback.failure(SharePlatform.FACEBOOK, -1, new Exception("FACEBOOK 未完成初始化。。"));
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean enableButtons = (accessToken != null);
        LogUtils.d(TAG, ">>>>enableButtons>>>" + enableButtons);
        if (enableButtons) {
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                String uId = "UId : " + profile.getId() + "\n";
                String userName = "userName : " + profile.getFirstName() + "\n";
                String img = "img : " + profile.getProfilePictureUri(200, 200).toString() + "\n";
                LogUtils.d(TAG, uId + userName + img);
                final ShareUser user = new ShareUser();
                user.setToken(AccessToken.getCurrentAccessToken().getToken());
                user.setpId(profile.getId() + "");
                user.setFace(profile.getProfilePictureUri(200, 200).toString());
                user.setSname(profile.getName());
                // Surname takes the profile's first name, and name takes its last name.
                user.setSurname(profile.getFirstName());
                user.setName(profile.getLastName());
                getFbF(user, type);
            } else {
                loginCallback.failure(SharePlatform.FACEBOOK, -3, new Exception("用户未null"));
            }

        } else {
            /*貌似获取不到用户信息，先执行登录操作*/
            performLogin();
        }
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * LoginUtil. Each message checks for a profile and, if none is found, reschedules itself in
     * 2000 ms. Unlike loginFacebook, it fills only token, pId, face and sname, then reports
     * success with code 1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, ">>>>handleMessage>>>");
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                String uId = "UId : " + profile.getId() + "\n";
                String userName = "userName : " + profile.getFirstName() + "\n";
                String img = "img : " + profile.getProfilePictureUri(200, 200).toString() + "\n";
                ShareUser user = new ShareUser();
                user.setToken(AccessToken.getCurrentAccessToken().getToken());
                user.setpId(profile.getId() + "");
                user.setFace(profile.getProfilePictureUri(200, 200).toString());
                user.setSname(profile.getName());
                LogUtils.d(TAG, ">>>>sb>>>" + (uId + userName + img));
                loginCallback.success(SharePlatform.FACEBOOK, 1, user);
            } else {
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        }
    };

    /**
     * The new thread only builds the request and calls executeAsync. The SDK runs the callback,
     * which reports success on the UI thread via runOnUiThread, setting type first.
     */
    public void getFbF(final ShareUser shareUser, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GraphRequest request = GraphRequest
                        .newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject json, GraphResponse response) {
                                // The returned JSON is only null-checked and logged; none of its
                                // fields are copied into shareUser.
                                if (null != json) {
                                    LogUtils.d(TAG, "user > " + shareUser.toString());
                                }
                                LogUtils.d(TAG, " >>>. user > " + shareUser.toString());

                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareUser.setTpye(type);
                                        loginCallback.success(SharePlatform.FACEBOOK, 1, shareUser);
                                    }
                                });
                                LogUtils.d(TAG, ">onCompleted>>");
                                // Success has already been posted above, so a Graph error shows up
                                // only in this log line.
                                if (response.getError() != null) {
                                    LogUtils.d(TAG, ">onCompleted>>" + response.getError().getErrorMessage());
                                }
                            }

                        });
                Bundle parameters = new Bundle();
                // These are the profile fields requested from the Graph "me" endpoint.
                parameters.putString("fields", "id,name,link,gender,middle_name,age_range,birthday,email");
                request.setParameters(parameters);
                request.executeAsync();
            }
        }).start();
        LogUtils.d(TAG, ">>>>getFbF>>>>>>>");
    }

    protected void performLogin() {
        // Asks for public_profile and email. The outcome comes back through the callback
        // registered in initFb, which depends on onActResult being called.
        getLoginManager().logInWithReadPermissions(context, Arrays.asList("public_profile", "email"));
    }

    /**
     * Every call sets FRIENDS audience and native-with-fallback behaviour on the process-wide
     * singleton, so the settings also apply to any other code that uses LoginManager.
     */
    protected LoginManager getLoginManager() {
        DefaultAudience audience = DefaultAudience.FRIENDS;
        LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.setDefaultAudience(audience);
        loginManager.setLoginBehavior(loginBehavior);
        return loginManager;
    }

    /**
     * Must be called from the Activity's onActivityResult. It does nothing unless Facebook is
     * enabled, and any exception thrown while forwarding is reported as failure -111.
     */
    public void onActResult(int requestCode, int resultCode, Intent data) {
        if (IS_FB) {

            try {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
                loginCallback.failure(SharePlatform.FACEBOOK, -111, e);
            }
        }


    }

    /**
     * Returns true when PackageManager knows the package. NameNotFoundException leaves packageInfo
     * null, so the method prints the stack trace and returns false.
     */
    public static boolean isPackName(Context context, String pckName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pckName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * The LoginUtil constructor copies context, loginCallback, the Twitter keys, IS_FB and
     * callbackManager from here.
     */
    public static final class Builder {

        private Activity context;
        private String TW_API_KEY;
        private String TW_API_SECRET;
        private boolean IS_TW = false;
        private boolean IS_GG = false;
        private boolean IS_FB = false;
        CallbackManager callbackManager;
        private LoginCallback loginCallback;

        public Builder() {

        }

        public Builder init(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setLoginCallback(LoginCallback loginCallback) {
            this.loginCallback = loginCallback;
            return this;
        }

        public Builder initTwitter(String tw_api_key, String tw_api_secret) {
            this.TW_API_KEY = tw_api_key;
            this.TW_API_SECRET = tw_api_secret;
            IS_TW = true;
            return this;
        }

        public Builder initGoogle() {
            IS_GG = true;
            return this;
        }

        /**
         * Pass the same CallbackManager the Activity relies on, because onActResult forwards
         * results into it.
         */
        public Builder initFacebook(CallbackManager callbackManager) {
            IS_FB = true;
            this.callbackManager = callbackManager;
            return this;
        }

        /**
         * The order of the setter calls does not matter, because all the work happens in the
         * LoginUtil constructor.
         */
        public LoginUtil build() {
            return new LoginUtil(this);
        }

    }
}
