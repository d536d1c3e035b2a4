// Stand-in for the Facebook Android SDK (sign-in service not rebuilt): no account is signed in
// unless a test sets the current token and profile.
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError mError;

    GraphResponse(FacebookRequestError error) {
        mError = error;
    }

    /**
     * Only the error is held here; the real response also carries the returned JSON.
     */
    public FacebookRequestError getError() {
        return mError;
    }
}
