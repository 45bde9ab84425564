/*
 * Builds the shared prefix for payment log lines by joining the app id, app store, SDK version,
 * user id and name, phone model, OS version and persisted device id, each as "key is value", with
 * a trailing space.
 */
package com.eltator.mobile.utils;

import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;

/**
 * 上报日志的公共信息
 */
public class CommomUploadData {

    /**
     * 支付日志前缀: 应用、用户和设备信息
     */
    public static String getCommomPayLogDataS() {
        // getOnlyDevice may generate and save a new device id the first time this runs.
        return "appid is " + TwBaseInfo.gAppId
                + " appstore is " + TwBaseInfo.gAppStore
                + " sdk is " + TwBaseInfo.gsdkVersion
                + " uid is " + TwUserInfo.getInstance().getUid()
                + " uname is " + TwUserInfo.getInstance().getUserName()
                + " model is " + UtilCom.getPhoneModel()
                + " os is " + UtilCom.getOSVersion()
                + " uuid is " + UtilCom.getOnlyDevice() + " ";
    }
}
