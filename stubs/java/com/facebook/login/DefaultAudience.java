// Stand-in for the Facebook Android SDK (sign-in service not rebuilt): no account is signed in
// unless a test sets the current token and profile.
package com.facebook.login;

public enum DefaultAudience {
    /**
     * The real enum also has NONE, ONLY_ME and EVERYONE.
     */
    FRIENDS
}
