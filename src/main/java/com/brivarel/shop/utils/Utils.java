/*
 * Static helpers for image loading, photo picking, package and device queries, keyboard hiding and
 * pixel conversion. Each call stands alone; the only thing shared is the request code that
 * selectPhoto uses.
 */
package com.brivarel.shop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brivarel.shop.MainApplication;
import com.lcw.library.imagepicker.ImagePickerActivity;

public class Utils {
    public static final int REQUEST_SELECT_PHOTO = 10002;

    public static void loadNet(Context context, String url, ImageView iv) {
        // Glide ties the load to the given context's lifecycle and fills iv when the image
        // arrives.
        Glide.with(context).load(url).into(iv);
    }

    /**
     * Opens the image picker; the chosen paths come back to the activity's onActivityResult under
     * request code 10002 in the String list extra "selectItems".
     */
    public static void selectPhoto(Activity activity, int max) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("maxCount", max);
        activity.startActivityForResult(intent, REQUEST_SELECT_PHOTO);
    }

    /**
     * Asks the package manager of MainApplication's application for the package; only a
     * NameNotFoundException counts as not installed.
     */
    public static boolean isAppInstalled(String packageName) {
        try {
            MainApplication.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Does nothing without an input method service or a view; the view's window token tells the
     * service which window to close the keyboard for.
     */
    public static void hideSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns "" when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The application meta-data value under metaKey, or "" when there is none.
     */
    public static String getChannel(Context context, String metaKey) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(metaKey);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns the Settings.Secure ANDROID_ID value, not a hardware identifier.
     */
    public static String getIMEI(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "WIFI", "MOBILE" or "NONE".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing manager, no active network or a network that is not connected all give "NONE".
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWinWidth(Context context) {
        // The display width in pixels, as the resources report it.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
