/*
 * Looks up a string resource through the given context's resources.
 */
package com.brivarel.shop.utils;

import android.content.Context;

public class AppUtils {
    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
