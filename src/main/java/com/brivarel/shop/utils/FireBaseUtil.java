/*
 * Wraps one FirebaseAnalytics instance in a lazily created singleton that keeps only the
 * application context, so callers may pass any Context. Each public method forwards its fixed
 * event name and its string arguments to log, which packs them into a Bundle and sends the event.
 */
package com.brivarel.shop.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics events; each is logged under the name of its method.
 */
public class FireBaseUtil {
    /**
     * Created on the first getInstance call and shared afterwards; getInstance is synchronized so
     * two threads cannot both create it.
     */
    private static FireBaseUtil instance;
    private final FirebaseAnalytics analytics;

    private FireBaseUtil(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static synchronized FireBaseUtil getInstance(Context context) {
        if (instance == null) {
            // The application context is kept because the instance outlives whichever activity
            // first asks for it.
            instance = new FireBaseUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Parameter names follow argument position: the first is "value" and later ones are "value"
     * plus their 1-based position, so three values become value, value2 and value3. With no values
     * the event is logged with an empty Bundle.
     */
    private void log(String event, String... values) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < values.length; i++) {
            bundle.putString(i == 0 ? "value" : "value" + (i + 1), values[i]);
        }
        analytics.logEvent(event, bundle);
    }

    public void accountClickDetail(String value) {
        log("accountClickDetail", value);
    }

    public void accountClickCopyOrder(String value) {
        log("accountClickCopyOrder", value);
    }

    public void accountClickCheckoutOrder(String value) {
        log("accountClickCheckoutOrder", value);
    }

    public void accountClickAccount(String value) {
        log("accountClickAccount", value);
    }

    public void accountClickLgistics(String value) {
        log("accountClickLgistics", value);
    }

    public void accountClickCancelOrder(String value) {
        log("accountClickCancelOrder", value);
    }

    public void accountClickRepurchase(String value) {
        log("accountClickRepurchase", value);
    }

    public void confirm_whatsapp(String value) {
        log("confirm_whatsapp", value);
    }

    public void account_cashback_myorder(String value) {
        log("account_cashback_myorder", value);
    }

    public void account_cashback_teamorder(String value) {
        log("account_cashback_teamorder", value);
    }

    public void accountCancelOrder(String value) {
        log("accountCancelOrder", value);
    }

    public void accountCheckouOrder(String value) {
        log("accountCheckouOrder", value);
    }

    public void accountLogisticsOrder(String value) {
        log("accountLogisticsOrder", value);
    }

    public void signupSmsSend(String value) {
        log("signupSmsSend", value);
    }

    /**
     * Logged with three parameters, value, value2 and value3, in argument order.
     */
    public void release_comments(String value, String value2, String value3) {
        log("release_comments", value, value2, value3);
    }

    /**
     * tradeId goes under "value" and total under "value2".
     */
    public void orderDetailMeiQia(String tradeId, String total) {
        log("orderDetailMeiQia", tradeId, total);
    }
}
