/*
 * Stand-in for Google Play Billing, which is not served here: a local store with the members this
 * app calls. It answers unpaid: it holds a purchase only when a test has put one in (addPurchase).
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    private String mPurchaseToken;
    private String mDeveloperPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            mParams.mDeveloperPayload = developerPayload;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return mParams;
        }
    }
}
