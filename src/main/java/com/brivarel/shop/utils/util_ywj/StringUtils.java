/*
 * Resolves string resources through MainApplication's application so callers need no Context; the
 * varargs form formats the resource with formatArgs.
 */
package com.brivarel.shop.utils.util_ywj;

import com.brivarel.shop.MainApplication;

public class StringUtils {
    public static String getString(int resId) {
        return MainApplication.getApplication().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return MainApplication.getApplication().getString(resId, formatArgs);
    }
}
