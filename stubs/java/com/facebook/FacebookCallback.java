// Stand-in for the Facebook Android SDK (sign-in service not rebuilt): no account is signed in
// unless a test sets the current token and profile.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
