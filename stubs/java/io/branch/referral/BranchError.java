// Stand-in for the Branch deep-link SDK (service not rebuilt).
package io.branch.referral;

public class BranchError {
    private final String mMessage;

    BranchError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
