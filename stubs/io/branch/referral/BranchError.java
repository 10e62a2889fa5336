/*
 * Stand-in for the Branch link attribution SDK (an ad service that works only against its own
 * servers): the session params are the query parameters of the link that opened the app.
 */
package io.branch.referral;

public class BranchError {

    private final String mMessage;

    public BranchError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
