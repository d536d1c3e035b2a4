/*
 * Shows a short toast through the application context, so no Activity is needed.
 */
package com.brivarel.shop.utils.util_ywj;

import android.widget.Toast;

import com.brivarel.shop.MainApplication;

public class ToastUtils {
    public static void showShort(CharSequence text) {
        Toast.makeText(MainApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
    }
}
