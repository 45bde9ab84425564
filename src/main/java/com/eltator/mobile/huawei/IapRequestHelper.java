/*
 * Thin static wrappers over IapClient. Each builds the request object, starts the call, and
 * forwards the task's success or failure to an IapApiCallback; consumeOwnedPurchase is the
 * exception and only logs its outcome. startResolutionForResult shows the screen a Status points
 * to, such as checkout or account login, and its result arrives in the activity's
 * onActivityResult. Owned but unconsumed items are listed with obtainOwnedPurchases, page by page,
 * and released with consumeOwnedPurchase using their purchase token.
 */
package com.eltator.mobile.huawei;

import android.app.Activity;
import android.content.IntentSender;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

/**
 * 华为IAP接口请求封装
 */
public class IapRequestHelper {
    private static final String TAG = "eltator";

    /**
     * 检查当前账号所在地区是否支持华为支付
     */
    public static void isEnvReady(IapClient mClient, final IapApiCallback<IsEnvReadyResult> callback) {
        Log.i(TAG, "call isEnvReady");
        // Forwards unchanged: onSuccess gets the raw result and onFail the raw exception, which
        // can be an IapApiException carrying a status code. No thread switch happens here.
        mClient.isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * 创建商品订单
     *
     * @param type 商品类型 0:消耗型
     */
    public static void createPurchaseIntent(IapClient mClient, String productId, int type, final IapApiCallback<PurchaseIntentResult> callback) {
        Log.i(TAG, "call createPurchaseIntent productId=" + productId);
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        // The same type number is what obtainOwnedPurchases takes, so owned items are queried with
        // the type they were bought with.
        req.setPriceType(type);
        mClient.createPurchaseIntent(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * 拉起华为界面(收银台/登录),结果在onActivityResult返回
     */
    public static void startResolutionForResult(Activity activity, Status status, int reqCode) {
        // Without a resolution there is nothing to launch, so the call returns quietly and no
        // activity result will follow.
        if (status == null || !status.hasResolution()) {
            Log.e(TAG, "status is null or has no resolution");
            return;
        }
        try {
            status.startResolutionForResult(activity, reqCode);
        } catch (IntentSender.SendIntentException exp) {
            Log.e(TAG, exp.getMessage());
        }
    }

    /**
     * 查询已购未消耗的商品
     *
     * @param continuationToken 分页查询的标记,第一页为空
     */
    public static void obtainOwnedPurchases(IapClient mClient, int type, String continuationToken, final IapApiCallback<OwnedPurchasesResult> callback) {
        Log.i(TAG, "call obtainOwnedPurchases");
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(type);
        // An empty token is sent as null to request the first page. Pass the continuation token
        // from the previous result to get the next page.
        req.setContinuationToken(TextUtils.isEmpty(continuationToken) ? null : continuationToken);
        mClient.obtainOwnedPurchases(req).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * 消耗商品
     */
    public static void consumeOwnedPurchase(IapClient mClient, String purchaseToken) {
        Log.i(TAG, "call consumeOwnedPurchase");
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        // Nothing reaches the caller: success and failure are only logged, so the caller can't
        // tell from this call whether the item was consumed.
        mClient.consumeOwnedPurchase(req).addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                Log.i(TAG, "consumeOwnedPurchase success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "consumeOwnedPurchase fail " + e.getMessage());
            }
        });
    }
}
