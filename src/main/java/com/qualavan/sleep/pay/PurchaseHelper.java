/*
 * Keeps one process-wide GoogleBillingHelper built from the app's public key. The lazily created
 * singleton starts the helper and asks it to load verified purchases. isSubscribed then reads the
 * helper's cache, and subscribe starts the purchase flow for one product id. The caller learns the
 * flow's outcome through the returned future.
 */
package com.qualavan.sleep.pay;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.qualavan.sleep.app.SleepApplication;
import com.qualavan.sleep.thread.GFuture;

import java.io.IOException;
import java.util.List;

/**
 * The app's subscriptions, through the shared GoogleBillingHelper.
 */
public class PurchaseHelper {

    /**
     * The public half of the key pair that signs the app's purchases.
     */
    private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsPVApsl4Fv6eDYckpikvJo1yU2qNByJYM70RF8yvX9BkyPsIantKDotBD5GIK5pvwg6zNCssXqUbeqL95XEWnHL1kzJWxZ0YEl/87oD7xECCTi8kb8bi/piXv+bQk/adR53cFcCXWX5RKoITDHQs+FV2TExEE6dgP7G+6LUFoTbQgdvvFnARg0zM9dwO6MnrieU7DVtQ/q9ARvUGaPg+6eMibXWKXFRzSTBR3DGetsoLAWOR28OYwqTroElwMIjVYfqMvf/3bBKB4QneiSmId9bDD3w4oE/MgvWM0wDP+Qy35V8RU/ZP/o2Mkolo8zT3G3vITLIE8S4YNa+TZQb0/QIDAQAB";

    private static PurchaseHelper sInstance;

    private GoogleBillingHelper mBillingHelper;

    public static PurchaseHelper instance() {
        if (sInstance == null) {
            sInstance = new PurchaseHelper();
        }
        return sInstance;
    }

    private PurchaseHelper() {
        try {
            mBillingHelper = GoogleBillingHelper.initSharedInstance(SleepApplication.currentApplication(), BASE64_PUBLIC_KEY);
        } catch (IOException e) {
            // A key that fails to load turns into an unchecked exception, so that instance() call
            // throws instead of returning a helper.
            throw new IllegalStateException(e);
        }
        // Loads the verified purchases, so isSubscribed knows them.
        mBillingHelper.getAllValidPurchase(false);
    }

    public boolean isSubscribed() {
        // Any cached valid purchase counts as a subscription; an empty cache, including one not
        // yet filled, reads as not subscribed.
        return !mBillingHelper.getValidPurchaseFromCache().isEmpty();
    }

    public GFuture<List<Purchase>> subscribe(Activity activity, String sku) {
        return mBillingHelper.launchBillingFlow(activity, sku, null);
    }
}
