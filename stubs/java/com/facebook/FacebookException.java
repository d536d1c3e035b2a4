// Stand-in for the Facebook Android SDK (sign-in service not rebuilt): no account is signed in
// unless a test sets the current token and profile.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
