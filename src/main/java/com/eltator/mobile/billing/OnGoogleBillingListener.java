/*
 * Listener for GoogleBillingUtil with do-nothing defaults, so callers override only the events
 * they need.
 */
package com.eltator.mobile.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * GoogleBillingUtil的回调,按需重写
 * isSelf: 事件是否由注册该监听的Activity发起
 */
public class OnGoogleBillingListener {

    /**
     * 商品查询成功
     *
     * @param skuType BillingClient.SkuType.INAPP或SUBS
     */
    public void onQuerySuccess(String skuType, List<SkuDetails> list, boolean isSelf) {
    }

    /**
     * 购买成功
     *
     * @return 返回true时自动消耗该商品
     */
    public boolean onPurchaseSuccess(Purchase purchase, boolean isSelf) {
        // The default of true means a paid purchase is consumed automatically unless a subclass
        // returns false.
        return true;
    }

    /**
     * 失败(含用户取消)
     *
     * @param responseCode BillingClient.BillingResponseCode
     */
    public void onFail(GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isSelf) {
    }
}
