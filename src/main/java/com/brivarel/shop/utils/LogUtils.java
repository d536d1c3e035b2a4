/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into "null" before it
 * is logged.
 */
package com.brivarel.shop.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Tag used by the one-argument e overload.
     */
    private static final String DEFAULT_TAG = "LogUtils";

    /**
     * The simple class name, without its package, for use as a tag.
     */
    public static String getTag(Class<?> c) {
        return c.getSimpleName();
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }
}
