/*
 * Stand-in for Google Play Billing, which is not served here: a local store with the members this
 * app calls. It answers unpaid: it holds a purchase only when a test has put one in (addPurchase).
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    private SkuDetails mSkuDetails;
    private String mDeveloperId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return mSkuDetails;
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mParams.mSkuDetails = skuDetails;
            return this;
        }

        public Builder setDeveloperId(String developerId) {
            mParams.mDeveloperId = developerId;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
