/*
 * Holds process-wide SDK settings as public static fields that other code reads and writes
 * directly, with no locking or validation. A value set during startup stays until something
 * overwrites it, and paramOut() logs a subset of them.
 */
package com.eltator.mobile.net.status;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.model.InitInfo;

import java.util.List;

/**
 * sdk基础配置信息
 */
public class TwBaseInfo {

    public static String gAppId;
    public static String gAppKey;
    public static String gsdkVersion;
    /**
     * Defaults to "google" until something replaces it.
     */
    public static String gAppStore = "google";
    public static Context gContext;

    /**
     * "1" 新账号登录, "0" 绑定当前账号
     */
    public static String createAccount = "1";
    public static boolean isLoginError = false;
    /**
     * "0" 需要提示绑定
     */
    public static String bindTips = "1";
    public static int p_other = 0;
    public static int p_other_float = 1;
    public static List<InitInfo.DataBean.ChannelDataBean> payChannelList;
    public static boolean gIsRestartWhenSwitchAccount = false;
    /**
     * 游戏设置的屏幕方向(twSetScreenOrientation), 未设置时沿用清单中的方向
     */
    public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public static String appsf_dev_key;
    public static String facebook_app_id;
    public static String fb_senderid;
    public static String agent_id;
    public static String site_id;
    public static String base64hwpublickey;

    /**
     * 打印配置信息
     */
    public static void paramOut() {
        // Logs only the app id, SDK version, store, agent_id and site_id; the app key and the
        // other fields are left out.
        Log.i("eltator", "appid=" + gAppId + " sdkVersion=" + gsdkVersion + " appStore=" + gAppStore
                + " agent_id=" + agent_id + " site_id=" + site_id);
    }
}
