/*
 * Stand-in for Google Play Billing, which is not served here: a local store with the members this
 * app calls. It answers unpaid: it holds a purchase only when a test has put one in (addPurchase).
 */
package com.android.billingclient.api;

public class BillingResult {

    private final int mResponseCode;
    private final String mDebugMessage;

    BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }
}
