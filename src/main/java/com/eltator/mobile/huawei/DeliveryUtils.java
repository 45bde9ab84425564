/*
 * Keeps a per-token flag in private shared preferences, so a purchase token reads as undelivered
 * only on its first check.
 */
package com.eltator.mobile.huawei;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 华为商品发货记录,按purchaseToken保存在本地
 */
public class DeliveryUtils {
    private static final String DATA_NAME = "huawei_delivery";

    /**
     * 是否已发过货;未发过的在此记为已发货
     */
    public static boolean isDelivered(Context context, String purchaseToken) {
        SharedPreferences sp = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
        if (sp.getBoolean(purchaseToken, false)) {
            return true;
        }
        // The check also records the token, so the caller that gets false owns the delivery. apply
        // writes to disk in the background.
        sp.edit().putBoolean(purchaseToken, true).apply();
        return false;
    }
}
