/*
 * Stand-in for Google Play Billing, which is not served here: a local store with the members this
 * app calls. It answers unpaid: it holds a purchase only when a test has put one in (addPurchase).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps one static list of purchases that every client shares, posts each async answer to the main
 * looper, and answers lookups through find, where a null sku or token matches any.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** The store's subscriptions, shared by every client as one Play account would be. */
    private static final List<Purchase> sStore = new ArrayList<>();

    private final PurchasesUpdatedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** A test's own call: the store holds this subscription from now on. */
    public static void addPurchase(Purchase purchase) {
        synchronized (sStore) {
            sStore.add(purchase);
        }
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                // Setup always succeeds here and onBillingServiceDisconnected is never called,
                // unlike the library, which binds to the Play service and can fail or disconnect.
                listener.onBillingSetupFinished(ok());
            }
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported as supported, where the library can answer
        // FEATURE_NOT_SUPPORTED.
        return ok();
    }

    /** Every queried sku is listed as a subscription. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> list = new ArrayList<>();
                if (SkuType.SUBS.equals(params.getSkuType())) {
                    for (String sku : params.getSkusList()) {
                        try {
                            list.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", SkuType.SUBS).toString()));
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                listener.onSkuDetailsResponse(ok(), list);
            }
        });
    }

    /**
     * Starts the flow. The listener then gets the store's purchases of the sku, or USER_CANCELED
     * when the store has none.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        Log.i("BillingClient", "launchBillingFlow " + sku);
        final List<Purchase> bought = find(sku, null);
        // No purchase screen is shown here, unlike the library; the answer comes only from the
        // store list.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bought.isEmpty()) {
                    mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null);
                } else {
                    mListener.onPurchasesUpdated(ok(), bought);
                }
            }
        });
        return ok();
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = SkuType.SUBS.equals(skuType) ? find(null, null) : new ArrayList<Purchase>();
        return new Purchase.PurchasesResult(ok(), list);
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> found = find(null, params.getPurchaseToken());
                for (Purchase purchase : found) {
                    purchase.mAcknowledged = true;
                }
                listener.onAcknowledgePurchaseResponse(found.isEmpty() ? notOwned() : ok());
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean removed = false;
                synchronized (sStore) {
                    for (Iterator<Purchase> it = sStore.iterator(); it.hasNext(); ) {
                        if (it.next().getPurchaseToken().equals(params.getPurchaseToken())) {
                            it.remove();
                            removed = true;
                        }
                    }
                }
                listener.onConsumeResponse(removed ? ok() : notOwned(), params.getPurchaseToken());
            }
        });
    }

    private static List<Purchase> find(String sku, String token) {
        List<Purchase> list = new ArrayList<>();
        synchronized (sStore) {
            for (Purchase purchase : sStore) {
                if ((sku == null || sku.equals(purchase.getSku()))
                        && (token == null || token.equals(purchase.getPurchaseToken()))) {
                    list.add(purchase);
                }
            }
        }
        return list;
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult notOwned() {
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        /**
         * This does nothing here; in the library, build() fails unless it was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
