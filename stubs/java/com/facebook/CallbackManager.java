// Stand-in for the Facebook Android SDK (sign-in service not rebuilt): no account is signed in
// unless a test sets the current token and profile.
// Hands activity results to the callbacks registered for their request codes.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
