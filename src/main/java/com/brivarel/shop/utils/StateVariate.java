/*
 * Keeps the signed-in user in a static field backed by the "user" preference as JSON. getUser
 * returns the field when it is set and otherwise loads and parses the preference. setUser updates
 * both the field and the preference, storing null as an empty string, which getUser then treats as
 * no user.
 */
package com.brivarel.shop.utils;

import android.text.TextUtils;

import com.brivarel.shop.MainApplication;
import com.brivarel.shop.bean.user.UserInfo;
import com.google.gson.Gson;

public class StateVariate {

    public static UserInfo.UserBean userInfo;

    public static boolean appState;

    public static UserInfo.UserBean getUser() {
        if (null != userInfo) {
            return userInfo;
        }
        String strUser = PreferencesUtils.getString(MainApplication.getApplication(), "user", "");
        if (!TextUtils.isEmpty(strUser)) {
            userInfo = new Gson().fromJson(strUser, UserInfo.UserBean.class);
            return userInfo;
        }
        return null;
    }

    public static void setUser(UserInfo.UserBean user) {
        userInfo = user;
        if (userInfo == null) {
            PreferencesUtils.putString(MainApplication.getApplication(), "user", "");
        } else {
            Gson gson = new Gson();
            PreferencesUtils.putString(MainApplication.getApplication(), "user", gson.toJson(userInfo));
        }
    }

}
