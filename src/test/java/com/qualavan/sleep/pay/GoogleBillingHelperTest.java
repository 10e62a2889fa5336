/*
 * Checks GoogleBillingHelper's purchase flow, verification, caching, acknowledge and consume
 * against BillingClient purchases the test adds itself. Each purchase is JSON signed with
 * SHA1withRSA: those signed with sKeys pass verification under the public key given to the helper,
 * and those signed with sOtherKeys fail. Results come back as GFutures, so settle runs the main
 * looper until each one succeeds, fails or is cancelled before it is read.
 */
package com.qualavan.sleep.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.qualavan.sleep.SleepTestBase;
import com.qualavan.sleep.SubscribeDetailsActivity;
import com.qualavan.sleep.thread.GFuture;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;
import java.util.Map;

/** Billing through GoogleBillingHelper, with a key pair of the test's own. */
public class GoogleBillingHelperTest extends SleepTestBase {

    private static KeyPair sKeys;
    private static KeyPair sOtherKeys;

    private Activity activity;
    private GoogleBillingHelper billing;

    @Before
    public void connect() throws Exception {
        if (sKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            sKeys = generator.generateKeyPair();
            sOtherKeys = generator.generateKeyPair();
        }
        activity = open(new Intent(app, SubscribeDetailsActivity.class));
        // The helper gets the public key in its X.509 encoding as Base64, the form
        // Security.generatePublicKey is expected to parse.
        billing = new GoogleBillingHelper(app, Base64.encodeToString(sKeys.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    private static Purchase purchase(String sku, String token, int state, KeyPair keys) throws Exception {
        // The tests pass purchaseState 0 for a completed purchase, and 4 in
        // pendingPurchaseIsNotAcknowledged for one that must not be acknowledged.
        String json = new JSONObject().put("productId", sku).put("purchaseToken", token)
                .put("orderId", "order-" + token).put("purchaseState", state).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        // The signature covers the exact UTF-8 bytes of json, so any change to the string after
        // signing would fail verification.
        signer.update(json.getBytes("UTF-8"));
        return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    private static <T> GFuture<T> settle(GFuture<T> future) throws Exception {
        // Waits for any of the three end states, so callers must still check which one was
        // reached.
        idleUntil(() -> future.isSuccessful() || future.isError() || future.isCancelled());
        return future;
    }

    @Test
    public void verifiedPurchaseIsCachedAndAcknowledged() throws Exception {
        // A purchase signed with the matching key succeeds, is acknowledged shortly after and is
        // cached under its SKU. Acknowledging it again still succeeds.
        BillingClient.addPurchase(purchase("sleep.pay.year1", "t1", 0, sKeys));
        GFuture<List<Purchase>> future = settle(billing.launchBillingFlow(activity, "sleep.pay.year1", "payload"));
        assertTrue(future.isSuccessful());
        Purchase bought = future.peek().get(0);
        assertEquals("t1", bought.getPurchaseToken());
        idleUntil(bought::isAcknowledged);
        assertTrue(bought.isAcknowledged());
        assertEquals(1, billing.getValidPurchaseFromCache("sleep.pay.year1").size());
        assertTrue(settle(billing.acknowledge(bought, null)).isSuccessful());
    }

    @Test
    public void unverifiedPurchaseIsDroppedAndNoPurchaseIsACancel() throws Exception {
        // A purchase signed with the other key ends the flow in error and leaves nothing cached,
        // so the cache gives null rather than an empty list. A SKU with no purchase ends in
        // cancel.
        BillingClient.addPurchase(purchase("sleep.pay.year1", "t1", 0, sOtherKeys));
        GFuture<List<Purchase>> forged = settle(billing.launchBillingFlow(activity, "sleep.pay.year1", null));
        assertTrue(forged.isError());
        assertNull(billing.getValidPurchaseFromCache("sleep.pay.year1"));
        GFuture<List<Purchase>> unpaid = settle(billing.launchBillingFlow(activity, "sleep.pay.free1", null));
        assertTrue(unpaid.isCancelled());
    }

    @Test
    public void skuDetailsAreQueriedThenCached() throws Exception {
        GFuture<SkuDetails> first = settle(billing.querySkuDetails("sleep.func.free"));
        assertEquals("sleep.func.free", first.peek().getSku());
        // The second query for the same SKU completes at once with the same SkuDetails object from
        // the cache.
        GFuture<SkuDetails> cached = billing.querySkuDetails("sleep.func.free");
        assertTrue(cached.isSuccessful());
        assertTrue(cached.peek() == first.peek());
    }

    @Test
    public void purchaseQueryKeepsVerifiedPurchasesAndConsumeRemovesThem() throws Exception {
        Purchase verified = purchase("sleep.func.removead", "t1", 0, sKeys);
        BillingClient.addPurchase(verified);
        BillingClient.addPurchase(purchase("sleep.func.free", "t2", 0, sOtherKeys));
        // Of the two purchases, only the one signed with sKeys is kept, so the map holds one SKU
        // with one purchase.
        Map<String, List<Purchase>> valid = settle(billing.getAllValidPurchase(true)).peek();
        assertEquals(1, valid.size());
        assertEquals(1, valid.get("sleep.func.removead").size());
        assertEquals(1, settle(billing.getValidPurchase("sleep.func.removead")).peek().size());

        // The first consume succeeds and the second fails with ITEM_NOT_OWNED. The next full query
        // then finds no valid purchase.
        assertTrue(settle(billing.consume(verified, null)).isSuccessful());
        GFuture<Boolean> again = settle(billing.consume(verified, null));
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, ((BillingResultException) again.getError()).getResponseCode());
        assertTrue(settle(billing.getAllValidPurchase(true)).peek().isEmpty());
    }

    @Test
    public void pendingPurchaseIsNotAcknowledged() throws Exception {
        // State 4 fails at once, with no settling needed, with response code ERROR.
        GFuture<Boolean> future = billing.acknowledge(purchase("sleep.pay.year1", "t1", 4, sKeys), null);
        assertTrue(future.isError());
        assertEquals(BillingClient.BillingResponseCode.ERROR, ((BillingResultException) future.getError()).getResponseCode());
    }

    @Test
    public void appKeyRejectsPurchasesItDidNotSign() throws Exception {
        BillingClient.addPurchase(purchase("sleep.pay.year1", "t1", 0, sKeys));
        // The shared helper is built with the app's key, so a purchase signed with the test key
        // leaves the user not subscribed.
        settle(GoogleBillingHelper.sharedInstance().getAllValidPurchase(true));
        assertFalse(PurchaseHelper.instance().isSubscribed());
        // An empty signature fails verification, and a string that is not a key throws
        // IOException.
        assertFalse(Security.verify(sKeys.getPublic(), "{}", ""));
        try {
            Security.generatePublicKey("not a key");
            fail();
        } catch (IOException expected) {
        }
    }
}
