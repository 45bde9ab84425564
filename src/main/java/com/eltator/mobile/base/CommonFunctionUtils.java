/*
 * Static helpers shared by the SDK. They close a dialog without throwing, read channel and store
 * settings from TwBaseInfo with "0" as the fallback, and check connectivity. When there is no
 * network, the connectivity check also shows a localized toast. None of them keeps state of its
 * own.
 */
package com.eltator.mobile.base;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.statistics.util.Util;
import com.eltator.mobile.utils.UtilCom;

/**
 * 公共方法
 */
public class CommonFunctionUtils {

    /**
     * 关闭正在显示的对话框
     */
    public static void cancelDialog(Dialog dialog) {
        // Any error raised while dismissing is printed and swallowed, so callers never see an
        // exception from closing a dialog.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 渠道id(资源 agent_id),未配置时为"0"
     */
    public static String getAgentId() {
        return TextUtils.isEmpty(TwBaseInfo.agent_id) ? "0" : TwBaseInfo.agent_id;
    }

    /**
     * 广告位id(资源 site_id),未配置时为"0"
     */
    public static String getPlaceId() {
        return TextUtils.isEmpty(TwBaseInfo.site_id) ? "0" : TwBaseInfo.site_id;
    }

    /**
     * 子渠道id,本包没有子渠道,固定为"0"
     */
    public static String getCorpsId() {
        return "0";
    }

    /**
     * 是否onestore包: "1" 是, "0" 否
     */
    public static String getOnestoreData(Activity activity) {
        // The store name must equal "onestore" exactly, case included; any other value, null
        // included, gives "0".
        return "onestore".equals(TwBaseInfo.gAppStore) ? "1" : "0";
    }

    /**
     * 网络是否可用,不可用时提示
     */
    public static boolean isNetWorkAvailable(Activity activity) {
        // A null activity counts as no network, and no toast is shown because there is no context
        // to show it in.
        if (activity == null) {
            return false;
        }
        if (Util.isNetworkConnected(activity)) {
            return true;
        }
        // The message is looked up by resource name, so the string tw_network_error must exist in
        // the host app's resources.
        ToastUtils.toastShow(activity, activity.getString(UtilCom.getIdByName(activity, "string", "tw_network_error")));
        return false;
    }
}
