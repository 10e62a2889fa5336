/*
 * Wraps the Play Billing client: it keeps the client connected, holds billing work until the
 * client is ready, looks up product details, starts purchases, checks purchase signatures against
 * a public key, and acknowledges or consumes purchases, reporting each outcome through a GFuture.
 * Public calls queue a Runnable through execPendingTask, and after setup reports OK, mExecRunnable
 * runs those Runnables one by one on AppThreadQueue. Verified purchases are cached per sku for 15
 * minutes, with a forced refresh posted 5 minutes before expiry. A launched purchase waits in
 * mCurrentPurchaseFuture until onPurchasesUpdated completes it.
 */
package com.qualavan.sleep.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.qualavan.sleep.thread.AppThreadQueue;
import com.qualavan.sleep.thread.BackgroundTask;
import com.qualavan.sleep.thread.GFuture;
import com.qualavan.sleep.widget.ProgressDialog;

import java.io.IOException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/*
  Google Play 支付流程辅助类。
 */
public class GoogleBillingHelper implements PurchasesUpdatedListener {

    /**
     * Log tag used by every message in this class.
     */
    private static String TAG = "billing";

    /**
     * Verified purchases keyed by sku. Getters return this same map object, so callers see later
     * updates. Its expiry time starts at 0, so cacheIsValid is false until the first fill.
     */
    private Map<String, List<Purchase>> mValidPurchase;
    //缓存缓存有效支付过期时间
    private long mValidPurchaseExpiryTime;
    /**
     * Built with this object as the purchase listener, so every purchase update from the client
     * arrives in onPurchasesUpdated.
     */
    private BillingClient mBillingClient;
    /**
     * Set while startConnection is outstanding and cleared by either connection callback, so
     * connect never starts a second attempt on top of a running one.
     */
    private boolean mIsConnecting;
    /**
     * Decoded once in the constructor and used for every signature check, both on new purchases
     * and on queried ones.
     */
    private PublicKey mPublicKey;

    /**
     * Null until initSharedInstance succeeds; sharedInstance returns it as is.
     */
    private static GoogleBillingHelper SharedInstance;

    public GoogleBillingHelper(Context context, String base64PublicKey) throws IOException {
        mValidPurchase = new ConcurrentHashMap<>();
        mValidPurchaseExpiryTime = 0;
        mTasks = new LinkedBlockingQueue<>();
        // The key is decoded before the client is built, so any checked IOException leaves no
        // client and no connection attempt.
        mPublicKey = Security.generatePublicKey(base64PublicKey);
        mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(GoogleBillingHelper.this)
                .build();
        // Connection starts asynchronously; anything requested before setup finishes waits in
        // mTasks.
        reConnect();
    }

    public static GoogleBillingHelper sharedInstance() {
        return SharedInstance;
    }

    /**
     * The first check skips the lock once the instance exists, and the second check inside the
     * lock keeps two threads that both saw null from building two clients. After the first
     * success, later calls return the existing instance and ignore their context and key.
     */
    public static GoogleBillingHelper initSharedInstance(Context context, String base64PublicKey) throws IOException {
        if (null != SharedInstance) {
            return SharedInstance;
        }
        synchronized (GoogleBillingHelper.class) {
            if (null != SharedInstance) {
                return SharedInstance;
            }
            SharedInstance = new GoogleBillingHelper(context, base64PublicKey);
            return SharedInstance;
        }
    }

    private void connect() {
        // Does nothing while the client is ready or an attempt is running, so repeated reConnect
        // posts lead to at most one startConnection at a time.
        if (!mBillingClient.isReady() && !mIsConnecting) {
            mIsConnecting = true;
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    GoogleBillingHelper.this.onBillingSetupFinished(billingResult);
                }

                @Override
                public void onBillingServiceDisconnected() {
                    GoogleBillingHelper.this.onBillingServiceDisconnected();
                }
            });
        }
    }

    /**
     * Clears the connecting flag first, so the reConnect below can start a new attempt.
     */
    private void onBillingSetupFinished(BillingResult billingResult) {
        mIsConnecting = false;
        int responseCode = billingResult.getResponseCode();
        // Only an OK setup starts running the queued tasks with the readiness check in place.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            execPendingTask(null);
        }
        // With BILLING_UNAVAILABLE the queue is run with the readiness check turned off, so
        // waiting tasks run instead of triggering another reconnect. Every other code, OK
        // included, posts reConnect, and connect returns at once if the client is ready by then.
        if (BillingClient.BillingResponseCode.BILLING_UNAVAILABLE == responseCode) {
            execPendingTask(null, false);
        } else {
            reConnect();
        }
    }

    /**
     * The flag must be cleared before reConnect, or connect would see an attempt in progress and
     * skip.
     */
    private void onBillingServiceDisconnected() {
        mIsConnecting = false;
        reConnect();
    }

    /**
     * connect runs later on AppThreadQueue rather than inside the calling callback.
     */
    private void reConnect() {
        AppThreadQueue.shareInstance().post(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    /**
     * Maps the client's result to the waiting purchase future. OK with verified purchases gives
     * success; OK with a null list or none verified gives an ERROR with "not purchase data";
     * USER_CANCELED cancels; any other code gives an error carrying that code and the debug
     * message. Purchases that fail the signature check reach neither the result nor the cache.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases == null) {
                if (null != mCurrentPurchaseFuture) {
                    mCurrentPurchaseFuture.setResultWithError(new BillingResultException(BillingClient.BillingResponseCode.ERROR, "not purchase data"));
                }
            } else {
                List<Purchase> validPurchase = new ArrayList<>(purchases.size());
                for (Purchase p : purchases) {
                    if (Security.verify(mPublicKey, p.getOriginalJson(), p.getSignature())) {
                        try {
                            // The result list holds PurchaseWrap objects, whose acknowledged flag
                            // handlePurchases sets later, while the cache receives the unwrapped
                            // purchase.
                            validPurchase.add(new PurchaseWrap(p, null));
                        } catch (Exception e) {

                        }
                        // Each verified purchase is appended to the cache, which also pushes its
                        // expiry to 15 minutes from now.
                        addValidPurchases(p);
                    }
                }
                if (validPurchase.size() > 0) {
                    // Acknowledgement starts before the caller's future completes and uses the
                    // payload stored when the flow was launched; the caller is not made to wait
                    // for it.
                    handlePurchases(validPurchase, mCurrentPurchasePayload);
                    if (null != mCurrentPurchaseFuture) {
                        mCurrentPurchaseFuture.setResultWithSuccessful(validPurchase);
                    }
                } else {
                    if(null != mCurrentPurchaseFuture) {
                        mCurrentPurchaseFuture.setResultWithError(new BillingResultException(BillingClient.BillingResponseCode.ERROR, "not purchase data"));
                    }
                }
            }
        } else if (BillingClient.BillingResponseCode.USER_CANCELED == responseCode) {
            if(null != mCurrentPurchaseFuture) {
                mCurrentPurchaseFuture.setResultWithCanceled();
            }
        } else {
            if(null != mCurrentPurchaseFuture) {
                // 处理各种错误
                mCurrentPurchaseFuture.setResultWithError(new BillingResultException(responseCode, billingResult.getDebugMessage()));
            }
        }
        // Cleared on every outcome, so an update that arrives with no launched flow finds null
        // here, and each future check above covers that case.
        mCurrentPurchasePayload = null;
        mCurrentPurchaseFuture = null;
    }

    //确认已支付的商品
    private void handlePurchases(List<Purchase> purchases, String payload) {
        // Acknowledges each purchase on its own. Results are only logged, a success marks a
        // PurchaseWrap as acknowledged, and a failure is not retried here.
        for (final Purchase finalPurchase : purchases) {
            acknowledge(finalPurchase, payload).addCompletedListener(new GFuture.GFutureListener<Boolean>() {
                @Override
                public void apply(GFuture<Boolean> result) {
                    if (result.isSuccessful()) {
                        if (finalPurchase instanceof PurchaseWrap) {
                            ((PurchaseWrap) finalPurchase).setAcknowledged(true);
                        }
                        Log.d(TAG, String.format("订单 %s 确认完成。", finalPurchase.getOrderId()));
                    } else if (result.isError()) {
                        // Service failures carry a response code, so that code is logged; other
                        // errors log their message.
                        if(result.getError() instanceof BillingResultException) {
                            int code = ((BillingResultException) result.getError()).getResponseCode();
                            Log.d(TAG, String.format("订单 %s 确认失败。code = %d", finalPurchase.getOrderId(), code));
                        } else {
                            Log.d(TAG, String.format("订单 %s 确认失败。err:%s", finalPurchase.getOrderId(), result.getError().getMessage()));
                        }
                    }
                }
            });
        }
    }

    /**
     * FIFO of billing work waiting for a ready client, filled by execPendingTask and drained by
     * mExecRunnable.
     */
    private LinkedBlockingQueue<Runnable> mTasks;

    /**
     * Runs one queued task per post, then calls execPendingTask(null) to post itself again, so
     * tasks run in queue order until poll returns null. Example: with three tasks queued, three
     * runs each handle one and post again, and the fourth run finds the queue empty and stops. If
     * the client stops being ready between tasks, a reconnect is posted and the rest wait for the
     * next OK setup.
     */
    private Runnable mExecRunnable = new Runnable() {
        @Override
        public void run() {
            Runnable task = mTasks.poll();
            if (null != task) {
                task.run();
                execPendingTask(null);
            }
        }
    };

    private void execPendingTask(Runnable r) {
        execPendingTask(r, true);
    }

    /**
     * With the flag true, a client that is not ready gets a reconnect and the task stays queued;
     * with it false, draining is posted whatever the client state.
     */
    private void execPendingTask(Runnable r, boolean isConnectedWithError) {
        if (null != r) {
            mTasks.add(r);
        }
        if (isConnectedWithError && !mBillingClient.isReady()) {
            reConnect();
        } else {
            AppThreadQueue.shareInstance().post(mExecRunnable);
        }
    }

    //当前购买异步响应GFuture
    private GFuture<List<Purchase>> mCurrentPurchaseFuture;
    //当前购买携带的 payload
    private String mCurrentPurchasePayload;

    //缓存商品详情，缓存时间10分钟
    private Map<String, SkuDetails> mSkuMap;
    /**
     * Starts at 0, so the age check below fails on the first call and the map, still null then, is
     * never read.
     */
    private long mSkuMapTimestamp;

    /**
     * A cached entry younger than 10 minutes completes the future at once. Otherwise a queued task
     * queries SUBS, then INAPP, merges both answers, and completes with the details for this sku,
     * which is null when neither type knows it.
     */
    public GFuture<SkuDetails> querySkuDetails(final String sku) {
        final GFuture<SkuDetails> skuFuture = new GFuture<>();
        // 10 * 60 * 1000 = 600000 ms: details fetched at time t are reused at t + 599999 ms and
        // fetched again from t + 600000 ms. A sku missing from the map is fetched again even
        // inside that window.
        if (System.currentTimeMillis() - mSkuMapTimestamp < (10 * 60 * 1000)) {
            SkuDetails skuDetails = mSkuMap.get(sku);
            if (skuDetails != null) {
                skuFuture.setResultWithSuccessful(skuDetails);
                return skuFuture;
            }
        }
        execPendingTask(new Runnable() {
            @Override
            public void run() {
                final Map<String, SkuDetails> result = new HashMap<>();
                final GFuture<Map<String, SkuDetails>> subsFuture = new GFuture<>();
                final GFuture<Map<String, SkuDetails>> inappFuture = new GFuture<>();
                // The INAPP query is started only from the SUBS listener after a success, so an
                // error or cancellation there ends the lookup with no INAPP request.
                executeQuerySkuDetails(subsFuture, sku, BillingClient.SkuType.SUBS);
                subsFuture.addCompletedListener(new GFuture.GFutureListener<Map<String, SkuDetails>>() {
                    @Override
                    public void apply(GFuture<Map<String, SkuDetails>> result1) {
                        if (result1.isError()) {
                            skuFuture.setResultWithError(result1.getError());
                        } else if (result1.isCancelled()) {
                            skuFuture.setResultWithCanceled();
                        } else {
                            if(null != result1.peek() && result1.peek().size() > 0) {
                                result.putAll(result1.peek());
                            }
                            executeQuerySkuDetails(inappFuture, sku, BillingClient.SkuType.INAPP);
                        }
                    }
                });
                inappFuture.addCompletedListener(new GFuture.GFutureListener<Map<String, SkuDetails>>() {
                    @Override
                    public void apply(GFuture<Map<String, SkuDetails>> result2) {
                        if (result2.isError()) {
                            skuFuture.setResultWithError(result2.getError());
                        } else if (result2.isCancelled()) {
                            skuFuture.setResultWithCanceled();
                        } else {
                            if(null != result2.peek() && result2.peek().size() > 0) {
                                result.putAll(result2.peek());
                            }
                            // The whole cache is replaced by what these two single-sku queries
                            // returned, so afterwards it answers only for this sku.
                            mSkuMap = result;
                            mSkuMapTimestamp = System.currentTimeMillis();
                            // A success with null tells the caller the sku is unknown to both
                            // product types.
                            skuFuture.setResultWithSuccessful(result.get(sku));
                        }
                    }
                });
            }
        });
        return skuFuture;
    }

    /**
     * Queries one product type for one sku. On OK, a BackgroundTask turns the returned list into a
     * sku-keyed map and onPostExecute completes the future; any other code completes it with a
     * BillingResultException.
     */
    private void executeQuerySkuDetails(final GFuture<Map<String, SkuDetails>> skuDetailsFuture, String sku, @BillingClient.SkuType String skuType) {
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(Collections.singletonList(sku));
        skuDetailsParamsBuilder.setType(skuType);
        mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    AppThreadQueue.shareInstance().postWork(null, new BackgroundTask<Void, Map<String, SkuDetails>>() {
                        @Override
                        protected Map<String, SkuDetails> doInBackground(Void unused) {
                            Map<String, SkuDetails> skuMap = new HashMap<>();
                            for (SkuDetails skuDetails : skuDetailsList) {
                                skuMap.put(skuDetails.getSku(), skuDetails);
                            }
                            return skuMap;
                        }

                        @Override
                        protected void onPostExecute(Map<String, SkuDetails> result) {
                            skuDetailsFuture.setResultWithSuccessful(result);
                        }
                    });
                } else {
                    skuDetailsFuture.setResultWithError(new BillingResultException(responseCode, billingResult.getDebugMessage()));
                }
            }
        });
    }

    //获取全部有效购买，isForceUpdate 为 true 时忽略缓存
    public GFuture<Map<String, List<Purchase>>> getAllValidPurchase(boolean isForceUpdate) {
        // A valid cache without forcing returns the live cache map at once. Otherwise a query is
        // queued, and its future fails if the subscription query fails.
        final GFuture<Map<String, List<Purchase>>> future = new GFuture<>();
        if (cacheIsValid() && !isForceUpdate) {
            future.setResultWithSuccessful(mValidPurchase);
            return future;
        }
        execPendingTask(new Runnable() {
            @Override
            public void run() {
                executeQueryPurchases(future);
            }
        });
        return future;
    }

    //调用 getAllValidPurchase 结果
    public GFuture<List<Purchase>> getValidPurchase(final String sku) {
        final GFuture<List<Purchase>> result = new GFuture<>();
        // Goes through the cache when it is valid. The result is null when no verified purchase
        // exists for the sku.
        getAllValidPurchase(false)
                .afterCompletion(result, new GFuture.GFutureFunction<List<Purchase>, Map<String, List<Purchase>>>() {
                    @Override
                    public List<Purchase> apply(Map<String, List<Purchase>> previousTaskResult) {
                        return previousTaskResult.get(sku);
                    }
                });
        return result;
    }

    //缓存
    public List<Purchase> getValidPurchaseFromCache(String sku) {
        // Reads the cache with no expiry check and no refresh, so it can be stale or, before the
        // first load, empty.
        return mValidPurchase.get(sku);
    }

    public Map<String, List<Purchase>> getValidPurchaseFromCache() {
        // Returns the live map itself, not a snapshot.
        return mValidPurchase;
    }

    private boolean cacheIsValid() {
        // False at start, when the expiry is 0, and once 15 minutes pass without an update.
        return System.currentTimeMillis() < mValidPurchaseExpiryTime;
    }

    /**
     * Appends without checking for the same purchase already in the sku's list.
     */
    private void addValidPurchases(Purchase purchase) {
        List<Purchase> purchases = mValidPurchase.get(purchase.getSku());
        if (purchases == null) {
            purchases = new ArrayList<>();
            mValidPurchase.put(purchase.getSku(), purchases);
        }

        purchases.add(purchase);
        // 15 * 60 * 1000 = 900000 ms from now.
        mValidPurchaseExpiryTime = System.currentTimeMillis() + 15 * 60 * 1000;
        scheduledQuery();
    }

    /**
     * A null map leaves the cache and its expiry untouched. Otherwise the contents are replaced in
     * place, so references already handed out see the new data.
     */
    private void setValidPurchases(Map<String, List<Purchase>> purchaseMap) {
        if (purchaseMap == null) {
            return;
        }
        mValidPurchase.clear();
        if(purchaseMap.size() > 0) {
            mValidPurchase.putAll(purchaseMap);
        }
        mValidPurchaseExpiryTime = System.currentTimeMillis() + 15 * 60 * 1000;
        scheduledQuery();
    }

    private void scheduledQuery() {
        // Removing the earlier posting keeps a single pending refresh per cache update.
        AppThreadQueue.shareInstance().removeFromMain(mScheduledQueryTask);
        //在缓存失效前五分钟进行更新
        AppThreadQueue.shareInstance().post(mScheduledQueryTask, (mValidPurchaseExpiryTime - System.currentTimeMillis() - (5 * 60 * 1000)));
    }

    /**
     * A forced refresh whose future nobody reads; its success updates the cache through
     * setValidPurchases.
     */
    private Runnable mScheduledQueryTask = new Runnable() {
        @Override
        public void run() {
            getAllValidPurchase(true);
        }
    };

    /**
     * Runs both synchronous queryPurchases calls on a background worker. A failed INAPP query is
     * skipped silently. A failed SUBS query errors the future and returns null, so onPostExecute
     * leaves the cache alone. Without subscription support, only INAPP results are kept.
     */
    private void executeQueryPurchases(final GFuture<Map<String, List<Purchase>>> future) {
        AppThreadQueue.shareInstance().postWork(null, new BackgroundTask<Void, Map<String, List<Purchase>>>() {
            @Override
            protected Map<String, List<Purchase>> doInBackground(Void unused) {
                Map<String, List<Purchase>> purchaseMap = new HashMap<>();
                //获取非订阅购买数据
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<Purchase> purchases = purchasesResult.getPurchasesList();
                    purchasesToMap(BillingClient.SkuType.INAPP, purchases, purchaseMap);
                }
                //获取订阅数据
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult purchasesResult2 = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    int responseCode2 = purchasesResult2.getResponseCode();
                    if (responseCode2 == BillingClient.BillingResponseCode.OK) {
                        List<Purchase> purchases = purchasesResult2.getPurchasesList();
                        purchasesToMap(BillingClient.SkuType.SUBS, purchases, purchaseMap);
                    } else {
                        future.setResultWithError(new BillingResultException(responseCode2, purchasesResult2.getBillingResult().getDebugMessage()));
                        purchaseMap = null;
                    }
                }
                return purchaseMap;
            }

            @Override
            protected void onPostExecute(Map<String, List<Purchase>> result) {
                // Only a non-null map updates the cache and completes the future; the null case
                // was already reported from the background step.
                if (result != null) {
                    setValidPurchases(result);
                    future.setResultWithSuccessful(result);
                }
            }
        });
    }

    /**
     * Asks the client whether subscriptions are supported, logging the debug message on any non-OK
     * code.
     */
    private boolean areSubscriptionsSupported() {
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, String.format("areSubscriptionsSupported() got an error response: " + billingResult.getDebugMessage()));
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Merges verified purchases into the map by sku, extending lists already added by an earlier
     * pass. A sku gets an entry only once one of its purchases verifies. Example: two purchases
     * for one sku, the first unverified: the first pass makes an empty list and drops it, and the
     * second stores a list holding the second purchase.
     */
    private void purchasesToMap(String skuType, List<Purchase> purchases, Map<String, List<Purchase>> map) {
        for (Purchase purchase : purchases) {
            List<Purchase> skuPurchases = map.get(purchase.getSku());
            if (skuPurchases == null) {
                skuPurchases = new ArrayList<>();
            }
            if (Security.verify(mPublicKey, purchase.getOriginalJson(), purchase.getSignature())) {
                skuPurchases.add(purchase);
            }
            if (skuPurchases.size() > 0) {
                map.put(purchase.getSku(), skuPurchases);
            }
        }
    }

    /**
     * Shows a progress dialog while details are looked up, then launches the flow with the details
     * found. Errors from either step are shown as toasts, and the returned future completes when
     * the purchase result arrives.
     */
    public GFuture<List<Purchase>> launchBillingFlow(final Activity activity, final String sku, final String payload) {
        final GFuture<List<Purchase>> purchaseFuture = new GFuture<>();
        final ProgressDialog progressDialog = new ProgressDialog();
        final GFuture<SkuDetails> skuFuture = querySkuDetails(sku);
        // Dismissing the dialog cancels the details lookup.
        progressDialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                skuFuture.cancel(false);
            }
        });
        progressDialog.show();
        skuFuture.addCompletedListener(new GFuture.GFutureListener<SkuDetails>() {
            @Override
            public void apply(GFuture<SkuDetails> result) {
                // The dialog closes on any outcome; only errors get a toast, and a cancellation
                // shows nothing.
                progressDialog.close();
                if (result.isError()) {
                    if (result.getError() instanceof BillingResultException) {
                        BillingResultException exception = (BillingResultException) result.getError();
                        if (TextUtils.isEmpty(exception.getMessage())) {
                            Toast.makeText(activity, "Query Failed: " + exception.getResponseCode(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, result.getError().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Shows a toast for any purchase error, including the ITEM_UNAVAILABLE error below;
        // cancellation shows nothing.
        purchaseFuture.addErrorListener(new GFuture.GFutureListener<List<Purchase>>() {
            @Override
            public void apply(GFuture<List<Purchase>> gFuture) {
                if(gFuture.getError() instanceof BillingResultException) {
                    BillingResultException exception = (BillingResultException) gFuture.getError();
                    if (TextUtils.isEmpty(exception.getMessage())) {
                        Toast.makeText(activity, "Google Play Error: " + exception.getResponseCode(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, gFuture.getError().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Turns the looked-up details into a purchase future, and the identity function passes its
        // purchase list through unchanged to purchaseFuture.
        skuFuture.afterCompletionNext(purchaseFuture, new GFuture.GFutureFunction<GFuture<List<Purchase>>, SkuDetails>() {
            @Override
            public GFuture<List<Purchase>> apply(SkuDetails skuDetails) {
                GFuture<List<Purchase>> result;
                // Null details means neither product type knows the sku.
                if (skuDetails == null) {
                    result = new GFuture<>();
                    result.setResultWithError(new BillingResultException(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Sku is not found"));
                } else {
                    result = launchBillingFlow(activity, skuDetails, payload);
                }
                return result;
            }
        }).afterCompletion(purchaseFuture, new GFuture.GFutureFunction<List<Purchase>, List<Purchase>>() {
            @Override
            public List<Purchase> apply(List<Purchase> previousTaskResult) {
                return previousTaskResult;
            }
        });
        return purchaseFuture;
    }

    /**
     * Launches the flow once the client is ready. Only cancellation or an error completes the
     * future directly; OK means the flow started, and the future is stored for onPurchasesUpdated.
     * A second launch before the first update replaces the stored future and payload.
     */
    public GFuture<List<Purchase>> launchBillingFlow(final Activity activity, final SkuDetails skuDetails, final String payload) {
        final GFuture<List<Purchase>> purchaseFuture = new GFuture<>();
        execPendingTask(new Runnable() {
            @Override
            public void run() {

                // The payload is passed to setDeveloperId and is also kept as
                // mCurrentPurchasePayload for acknowledging the resulting purchases.
                BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setDeveloperId(payload);
                BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParamsBuilder.build());
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mCurrentPurchaseFuture = purchaseFuture;
                    mCurrentPurchasePayload = payload;
                } else if (BillingClient.BillingResponseCode.USER_CANCELED == responseCode) {
                    purchaseFuture.setResultWithCanceled();
                } else {
                    purchaseFuture.setResultWithError(new BillingResultException(responseCode, billingResult.getDebugMessage()));
                }
            }
        });
        return purchaseFuture;
    }

    /**
     * A null or empty list does nothing; each unacknowledged purchase is acknowledged on its own.
     */
    public void acknowledge(List<Purchase> itemInfoList, String payload) {
        if (itemInfoList == null || itemInfoList.size() == 0) {
            return;
        }
        for (Purchase itemInfo : itemInfoList) {
            if (!itemInfo.isAcknowledged()) {
                // Goes through the shared instance, and the returned futures are not kept.
                GoogleBillingHelper.sharedInstance().acknowledge(itemInfo, payload);
            }
        }
    }

    //确认商品
    public GFuture<Boolean> acknowledge(final Purchase purchase, final String payload) {
        final GFuture<Boolean> future = new GFuture<>();
        // PURCHASED and already acknowledged succeeds at once; any other state, pending for
        // example, fails with ERROR without contacting the service. Only an unacknowledged
        // PURCHASED purchase is queued.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (purchase.isAcknowledged()) {
                future.setResultWithSuccessful(true);
                return future;
            }
        } else {
            future.setResultWithError(new BillingResultException(BillingClient.BillingResponseCode.ERROR, "Purchase State is invalid"));
            return future;
        }
        execPendingTask(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .setDeveloperPayload(payload);
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            future.setResultWithError(new BillingResultException(responseCode, billingResult.getDebugMessage()));
                        } else {
                            future.setResultWithSuccessful(true);
                        }
                    }
                });
            }
        });
        return future;
    }

    //消耗商品
    public GFuture<Boolean> consume(final Purchase purchase, final String payload) {
        // Consumes with no check on purchase state; the request waits in the queue like other work
        // and completes true on OK, or with the response code otherwise.
        final GFuture<Boolean> future = new GFuture<>();
        execPendingTask(new Runnable() {
            @Override
            public void run() {
                ConsumeParams.Builder consumeParamsBuilder = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .setDeveloperPayload(payload);
                mBillingClient.consumeAsync(consumeParamsBuilder.build(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            future.setResultWithSuccessful(true);
                        } else {
                            future.setResultWithError(new BillingResultException(responseCode, billingResult.getDebugMessage()));
                        }
                    }
                });
            }
        });
        return future;
    }

}
