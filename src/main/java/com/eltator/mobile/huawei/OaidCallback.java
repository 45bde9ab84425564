/*
 * Callback for an OAID lookup. Success gives the id and whether limited ad tracking is on; failure
 * gives an error message.
 */
package com.eltator.mobile.huawei;

/**
 * 华为oaid获取回调
 */
public interface OaidCallback {

    void onSuccuss(String oaid, boolean limitAdTrackingEnabled);

    void onFail(String errMsg);
}
