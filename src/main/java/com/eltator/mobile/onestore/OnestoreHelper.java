/*
 * Runs in-app purchases through PurchaseClient and reports outcomes to the game's listener via
 * onPayResult. initOnestore must run first; without it, buying reports failure at once, and login
 * and query do nothing. Each purchase returned by a purchase flow or a query is sent to the server
 * on its own thread. Only a 200 reply consumes it and reports success, so a purchase the server
 * has not confirmed stays unconsumed.
 */
package com.eltator.mobile.onestore;

import android.app.Activity;

import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.haiwai.FirebaseControl;
import com.eltator.mobile.haiwai.TwCallBack;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.net.service.PayService;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.onestore.iap.PurchaseClient;
import com.onestore.iap.PurchaseData;

import java.util.List;

import org.json.JSONObject;

/**
 * onestore内购,由OnestoreApiControl反射调用
 * 订单已由下单流程创建;这里发起商店购买,通知服务器发货,成功后消耗
 * 结果:-63成功 -62失败 -61取消
 */
public class OnestoreHelper {

    private static final String TAG = "eltator";
    private static OnestoreHelper mInstance;

    private Activity mActivity;
    private PurchaseClient mPurchaseClient;

    private OnestoreHelper() {
    }

    public static OnestoreHelper getInstance() {
        if (mInstance == null) {
            mInstance = new OnestoreHelper();
        }
        return mInstance;
    }

    public void initOnestore(Activity activity) {
        mActivity = activity;
        // This listener receives the results of purchase flows started by buyProduct.
        mPurchaseClient = new PurchaseClient(activity, new PurchaseClient.PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<PurchaseData> purchases) {
                Log.i(TAG, "onestore onPurchasesUpdated responseCode=" + responseCode);
                // Each returned purchase gets its own server notification, so several purchases
                // can lead to several results.
                if (responseCode == PurchaseClient.RESULT_OK && purchases != null) {
                    for (PurchaseData purchase : purchases) {
                        notifyServer(purchase);
                    }
                } else {
                    // A user cancel reports -61; any other code, or OK with a null list, reports
                    // -62.
                    onPayResult(responseCode == PurchaseClient.RESULT_USER_CANCELED ? -61 : -62);
                }
            }
        });
    }

    /**
     * 登录onestore账号,成功后执行cb
     */
    public void launchLoginFlow(final Runnable cb) {
        if (mPurchaseClient == null) {
            Log.i(TAG, "onestore launchLoginFlow not init");
            return;
        }
        mPurchaseClient.launchLoginFlow(mActivity, new PurchaseClient.LoginListener() {
            @Override
            public void onResponse(int responseCode) {
                Log.i(TAG, "onestore login responseCode=" + responseCode);
                // The callback runs only on success; a failed or cancelled login is just logged.
                if (responseCode == PurchaseClient.RESULT_OK && cb != null) {
                    cb.run();
                }
            }
        });
    }

    /**
     * @param productId 商品id
     * @param orderId   SDK订单号,随购买保存,通知服务器时带上
     */
    public void buyProduct(String productId, String orderId) {
        if (mPurchaseClient == null) {
            Log.i(TAG, "onestore buyProduct not init");
            // Reported as a failure at once, so the caller is not left waiting.
            onPayResult(-62);
            return;
        }
        // The outcome arrives later through the listener set in initOnestore.
        mPurchaseClient.launchPurchaseFlow(mActivity, productId, orderId);
    }

    /**
     * 查询已付款未消耗的商品,补发通知后消耗
     */
    public void queryPurchasesAsyncInApp() {
        if (mPurchaseClient == null) {
            return;
        }
        mPurchaseClient.queryPurchasesAsync(new PurchaseClient.QueryPurchasesListener() {
            @Override
            public void onPurchasesResponse(int responseCode, List<PurchaseData> purchases) {
                // A failed query is silent; each purchase it finds goes through notifyServer and
                // reports a result just like a fresh purchase.
                if (responseCode == PurchaseClient.RESULT_OK && purchases != null) {
                    for (PurchaseData purchase : purchases) {
                        notifyServer(purchase);
                    }
                }
            }
        });
    }

    // 子线程通知服务器发货,服务器确认后消耗;失败的留到下次查询补发
    private void notifyServer(final PurchaseData purchase) {
        new Thread() {
            @Override
            public void run() {
                // Marks the payment flow as ended before the server call, whatever the reply turns
                // out to be.
                TwPlatform.PAY_STUTE = TwPlatform.PAY_END;
                try {
                    // Sends the app id and key with the purchase's payload, id and token; the
                    // reply is handled by the callback below.
                    PayService.getInstance().getOnestoreResult(TwBaseInfo.gAppId, TwBaseInfo.gAppKey,
                            purchase.getDeveloperPayload(), purchase.getPurchaseId(), purchase.getPurchaseToken(),
                            BaseService.ONESTORE_PAY_URL, new HttpRequestCallBack() {
                                @Override
                                public void httpRequestCallBackListener(String data) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(data);
                                        if (jsonObject.getInt("code") == 200) {
                                            // Consume comes before reporting success and only
                                            // after the server returns code 200, so a purchase the
                                            // server has not confirmed is never consumed.
                                            consume(purchase);
                                            onPayResult(-63);
                                            TwControlCenter.getInstance().dismissChooseRechargeCenter(mActivity);
                                            // The purchase event is sent only when the reply
                                            // carries a data object and an activity is held.
                                            if (mActivity != null && jsonObject.optJSONObject("data") != null) {
                                                FirebaseControl.getInstance().purchaseEvent(mActivity, jsonObject);
                                            }
                                        } else {
                                            Log.i(TAG, "onestore pay shangbao fail msg=" + jsonObject.optString("message"));
                                            onPayResult(-62);
                                        }
                                    } catch (Throwable e) {
                                        // A reply that is not valid JSON, or has no int code,
                                        // lands here and reports -62.
                                        onPayResult(-62);
                                        e.printStackTrace();
                                    }
                                }
                            });
                } catch (Exception e) {
                    // A failure to even start the request also reports -62.
                    onPayResult(-62);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void consume(PurchaseData purchase) {
        mPurchaseClient.consumeAsync(purchase, new PurchaseClient.ConsumeListener() {
            @Override
            public void onConsumeResponse(int responseCode, PurchaseData purchaseData) {
                // The consume result is only logged; nothing here retries a failed consume.
                Log.i(TAG, "onestore consume responseCode=" + responseCode + " purchaseId=" + purchaseData.getPurchaseId());
            }
        });
    }

    private void onPayResult(int code) {
        // With no listener registered, the result is dropped.
        if (TwCallBack.getInstance().getCallBackListener() != null) {
            TwCallBack.getInstance().getCallBackListener().onPayResult(code);
        }
    }
}
