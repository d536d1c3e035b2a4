/*
 * Shows short or long toasts through the caller's context; ShowErrorString is always a short toast
 * with no styling of its own.
 */
package com.brivarel.shop.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastsUtils {
    public static void ShowToastString(Context context, String text) {
        ShowToastString(context, text, false);
    }

    public static void ShowToastString(Context context, String text, boolean isLong) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void ShowErrorString(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
