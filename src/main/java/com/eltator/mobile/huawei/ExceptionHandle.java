/*
 * Maps a Huawei IAP failure to user feedback. Non-IAP exceptions and most IAP status codes show a
 * toast and return SOLVED. A not-logged-in status launches the account resolution through
 * IapRequestHelper with REQ_CODE_LOGIN. An already-owned status returns ORDER_PRODUCT_OWNED so the
 * caller can go on handling it.
 */
package com.eltator.mobile.huawei;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hms.iap.IapApiException;

/**
 * 华为IAP异常处理
 * 返回0表示已处理,否则返回需要调用方继续处理的错误码(如60051已拥有该商品)
 */
public class ExceptionHandle {
    private static final String TAG = "eltator";

    public static final int SOLVED = 0;
    /** 用户取消 */
    public static final int ORDER_STATE_CANCEL = 60000;
    /** 未登录华为账号 */
    public static final int ORDER_HWID_NOT_LOGIN = 60050;
    /** 已拥有该商品(未消耗) */
    public static final int ORDER_PRODUCT_OWNED = 60051;
    /** 账号所在地区不支持华为支付 */
    public static final int ORDER_ACCOUNT_AREA_NOT_SUPPORTED = 60054;

    /** 未登录时拉起华为账号登录的请求码 */
    public static final int REQ_CODE_LOGIN = 2001;

    public static int handle(Activity activity, Exception e) {
        // Null also lands here, since instanceof is false for null, and its message is then logged
        // as empty.
        if (!(e instanceof IapApiException)) {
            Log.e(TAG, "external error " + (e == null ? "" : e.getMessage()));
            Toast.makeText(activity, "External error", Toast.LENGTH_SHORT).show();
            return SOLVED;
        }
        IapApiException iapApiException = (IapApiException) e;
        Log.i(TAG, "returnCode: " + iapApiException.getStatusCode());
        switch (iapApiException.getStatusCode()) {
            case ORDER_STATE_CANCEL:
                Toast.makeText(activity, "Order has been canceled!", Toast.LENGTH_SHORT).show();
                return SOLVED;
            case ORDER_HWID_NOT_LOGIN:
                // The login result comes back in the activity's onActivityResult under
                // REQ_CODE_LOGIN. If the status has no resolution, the helper only logs.
                IapRequestHelper.startResolutionForResult(activity, iapApiException.getStatus(), REQ_CODE_LOGIN);
                return SOLVED;
            case ORDER_PRODUCT_OWNED:
                Toast.makeText(activity, "Product already owned error!", Toast.LENGTH_SHORT).show();
                // Only this code is passed back to the caller; every other path returns SOLVED.
                return ORDER_PRODUCT_OWNED;
            case ORDER_ACCOUNT_AREA_NOT_SUPPORTED:
                Toast.makeText(activity, "This is unavailable in your country/region.", Toast.LENGTH_SHORT).show();
                return SOLVED;
            default:
                Toast.makeText(activity, "Order unknown error!", Toast.LENGTH_SHORT).show();
                return SOLVED;
        }
    }
}
