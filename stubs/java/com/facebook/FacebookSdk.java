// Stand-in for the Facebook Android SDK (sign-in service not rebuilt): no account is signed in
// unless a test sets the current token and profile.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean sInitialized;

    public static void sdkInitialize(Context context) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
