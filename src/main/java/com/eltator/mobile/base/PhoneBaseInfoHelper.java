/*
 * Maps the device's active connection to a small integer code through ConnectivityManager. The
 * code is used as a network-type value.
 */
package com.eltator.mobile.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 手机基础信息
 */
public class PhoneBaseInfoHelper {

    /**
     * 网络类型: 0 无网络, 1 wifi, 2 移动网络, 3 其他
     */
    public static int getNetWorkType(Activity activity) {
        try {
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, gives 0.
            if (info == null || !info.isConnected()) {
                return 0;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 2;
            }
            return 3;
        } catch (Throwable e) {
            // Any failure, such as a null activity or a missing system service, is reported as 0,
            // the same code as no network.
            return 0;
        }
    }
}
