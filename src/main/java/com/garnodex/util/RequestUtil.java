/*
 * Stores one string under a fixed key in its own private preferences file, "garnodex".
 */
package com.garnodex.util;

import android.content.Context;

/**
 * Caches the last payment-methods response, so a network failure can fall back to it.
 */
public class RequestUtil {
    private static final String PREFS = "garnodex";
    private static final String KEY_METHODS = "methods";

    public static String readMethodString(Context context) {
        // null until a methods string has been written.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_METHODS, null);
    }

    public static void writeMethodString(Context context, String methodString) {
        // apply saves in the background, so it returns before the write reaches storage.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_METHODS, methodString).apply();
    }
}
