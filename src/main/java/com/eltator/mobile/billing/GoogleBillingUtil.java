/*
 * Singleton wrapper around the Play Billing client. build creates one shared client, connects
 * through executeServiceRequest and queries the SKU lists set by setSkus. purchaseInApp looks up
 * one product and launches the purchase flow. The flow's outcome comes back asynchronously in
 * purchasesUpdatedListener, which passes each purchase to the registered listener and can consume
 * it. Every failure goes through fail, which logs it, releases the GooglePlay purchase flag for
 * PURCHASE failures and reports onFail. isSelf tells whether the activity class behind an event
 * matches the class that registered the listener. onDestroy ends the connection, so build must run
 * again before the next purchase.
 */
package com.eltator.mobile.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Google Play 内购封装
 * 用法: GoogleBillingUtil.getInstance().addOnGoogleBillingListener(activity, listener).build(activity)
 * 购买流程结束(成功/失败/取消)时都会放开GooglePlay的购买锁(isFinish)
 */
public class GoogleBillingUtil {

    private static final String TAG = "GoogleBillingUtil";

    /**
     * Static and shared by every caller; an empty array makes querySkuDetails skip that type
     * without calling back.
     */
    private static String[] inAppSKUS = new String[0];
    private static String[] subsSKUS = new String[0];

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final GoogleBillingUtil mGoogleBillingUtil = new GoogleBillingUtil();

    private BillingClient mBillingClient;
    private OnGoogleBillingListener mListener;
    /** 注册监听的Activity */
    private String mListenerTag = "";
    /** 发起购买的Activity */
    private String mPurchaseTag = "";

    /**
     * Names the stage that failed, passed to onFail so the listener can tell a setup failure from
     * a query, purchase or consume failure.
     */
    public enum GoogleBillingListenerTag {
        SETUP, QUERY, PURCHASE, CONSUME
    }

    private GoogleBillingUtil() {
    }

    public static GoogleBillingUtil getInstance() {
        return mGoogleBillingUtil;
    }

    /**
     * 设置内购/订阅商品id,连接成功后查询
     */
    public static void setSkus(String[] inAppSKUS, String[] subsSKUS) {
        // A null argument keeps the earlier list for that type; the clone keeps later changes to
        // the caller's array from affecting the stored list.
        if (inAppSKUS != null) {
            GoogleBillingUtil.inAppSKUS = inAppSKUS.clone();
        }
        if (subsSKUS != null) {
            GoogleBillingUtil.subsSKUS = subsSKUS.clone();
        }
    }

    /**
     * Only one listener is kept, so a later registration replaces the earlier one. Tags are
     * activity class names, so two instances of the same activity class count as the same tag.
     */
    public GoogleBillingUtil addOnGoogleBillingListener(Activity activity, OnGoogleBillingListener onGoogleBillingListener) {
        mListener = onGoogleBillingListener;
        mListenerTag = getTag(activity);
        return this;
    }

    /**
     * 创建连接并查询商品
     */
    public GoogleBillingUtil build(Activity activity) {
        // The client is created once and reused until onDestroy. It is built from the application
        // context, so it does not hold the activity.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        final String tag = getTag(activity);
        // The two product queries run only after a successful connection; a connection failure is
        // reported as SETUP and no query is made.
        executeServiceRequest(tag, GoogleBillingListenerTag.SETUP, new Runnable() {
            @Override
            public void run() {
                querySkuDetails(tag, BillingClient.SkuType.INAPP, inAppSKUS);
                querySkuDetails(tag, BillingClient.SkuType.SUBS, subsSKUS);
            }
        });
        return this;
    }

    /**
     * 发起内购,结果在onPurchaseSuccess或onFail(PURCHASE)回调
     */
    public void purchaseInApp(final Activity activity, final String skuId) {
        final String tag = getTag(activity);
        // Recorded before any checks so that purchasesUpdatedListener and fail can attribute the
        // result to the activity that started the purchase.
        mPurchaseTag = tag;
        // Before build, or after onDestroy, the purchase fails at once with SERVICE_DISCONNECTED,
        // and that failure also releases the purchase flag.
        if (mBillingClient == null) {
            fail(GoogleBillingListenerTag.PURCHASE, BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, tag);
            return;
        }
        executeServiceRequest(tag, GoogleBillingListenerTag.PURCHASE, new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(skuId))
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        int code = billingResult.getResponseCode();
                        if (code != BillingClient.BillingResponseCode.OK || list == null || list.isEmpty()) {
                            // A response of OK with no products is turned into ITEM_UNAVAILABLE,
                            // so the listener always gets a failure code rather than OK.
                            fail(GoogleBillingListenerTag.PURCHASE, code == BillingClient.BillingResponseCode.OK ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : code, tag);
                            return;
                        }
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build();
                        // OK here only means the purchase screen opened; whether the user paid
                        // arrives later in purchasesUpdatedListener.
                        int launchCode = mBillingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                        if (launchCode != BillingClient.BillingResponseCode.OK) {
                            fail(GoogleBillingListenerTag.PURCHASE, launchCode, tag);
                        }
                    }
                });
            }
        });
    }

    /**
     * 消耗skus中所有未消耗的内购商品
     */
    public void consumeAsyncInApp(Activity activity, String[] skus) {
        // A missing client or SKU array returns without any callback.
        if (mBillingClient == null || skus == null) {
            return;
        }
        final String tag = getTag(activity);
        final List<String> skuList = Arrays.asList(skus);
        executeServiceRequest(tag, GoogleBillingListenerTag.CONSUME, new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            // A failed purchase query is reported under QUERY, not CONSUME.
                            fail(GoogleBillingListenerTag.QUERY, billingResult.getResponseCode(), tag);
                            return;
                        }
                        // A purchase is consumed when it is paid and shares at least one SKU with
                        // the request. For example, the request {"a","b"} and a purchase with SKUs
                        // ["b"] lead to consumeAsync.
                        for (Purchase purchase : list) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                    && !Collections.disjoint(purchase.getSkus(), skuList)) {
                                consumeAsync(purchase.getPurchaseToken(), tag);
                            }
                        }
                    }
                });
            }
        });
    }

    public void onDestroy(Activity activity) {
        // The listener is cleared only when the destroyed activity's class matches the class that
        // registered it. The client is ended in every case.
        if (getTag(activity).equals(mListenerTag)) {
            mListener = null;
        }
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            int code = billingResult.getResponseCode();
            // A user cancel also arrives here with a non-OK code, so it goes through
            // fail(PURCHASE) and releases the purchase flag.
            if (code != BillingClient.BillingResponseCode.OK || list == null) {
                fail(GoogleBillingListenerTag.PURCHASE, code, mPurchaseTag);
                return;
            }
            // The flag is released before the listener runs, so another purchase may begin from
            // inside onPurchaseSuccess.
            releasePurchaseLock();
            // Pending purchases are handed to the listener but never consumed here, and with no
            // listener registered nothing is consumed.
            for (Purchase purchase : list) {
                //返回true且已付款时消耗
                if (mListener != null && mListener.onPurchaseSuccess(purchase, mPurchaseTag.equals(mListenerTag))
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    consumeAsync(purchase.getPurchaseToken(), mPurchaseTag);
                }
            }
        }
    };

    private void querySkuDetails(final String tag, final String skuType, String[] skus) {
        // An empty list means no request and no callback for that SKU type.
        if (skus.length == 0) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(skus)).setType(skuType).build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    if (mListener != null) {
                        // isSelf compares the activity that called build against the activity that
                        // registered the listener.
                        mListener.onQuerySuccess(skuType, list, tag.equals(mListenerTag));
                    }
                } else {
                    fail(GoogleBillingListenerTag.QUERY, billingResult.getResponseCode(), tag);
                }
            }
        });
    }

    private void consumeAsync(String purchaseToken, final String tag) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // A successful consume is only logged; the listener gets no callback for it.
                    Log.i(TAG, "consume success token=" + token);
                } else {
                    fail(GoogleBillingListenerTag.CONSUME, billingResult.getResponseCode(), tag);
                }
            }
        });
    }

    /**
     * 已连接直接执行,否则先连接,连接失败回调onFail(failTag)
     */
    private void executeServiceRequest(final String tag, final GoogleBillingListenerTag failTag, final Runnable runnable) {
        // mBillingClient must be non-null here; build creates it first, and the other callers
        // return early when it is null.
        if (mBillingClient.isReady()) {
            runnable.run();
            return;
        }
        // Each request made while the client is not ready starts its own connection attempt, and
        // its runnable runs once that attempt succeeds.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    runnable.run();
                } else {
                    fail(failTag, billingResult.getResponseCode(), tag);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; the next request finds isReady false and connects
                // again.
                Log.i(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    private void fail(GoogleBillingListenerTag tag, int responseCode, String activityTag) {
        Log.e(TAG, tag.name() + " fail responseCode=" + responseCode);
        // Only PURCHASE failures set the GooglePlay flag, so QUERY, CONSUME and SETUP failures
        // leave it unchanged.
        if (tag == GoogleBillingListenerTag.PURCHASE) {
            releasePurchaseLock();
        }
        if (mListener != null) {
            mListener.onFail(tag, responseCode, activityTag.equals(mListenerTag));
        }
    }

    // 放开GooglePlay.buyInApp的购买锁
    private static void releasePurchaseLock() {
        // Sets isFinish on the GooglePlay singleton to true.
        GooglePlay.getInstance().isFinish = true;
    }

    private static String getTag(Activity activity) {
        // A null activity gives the empty tag, which matches mListenerTag only when the listener
        // was also registered with a null activity.
        return activity == null ? "" : activity.getClass().getName();
    }
}
