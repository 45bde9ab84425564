/*
 * Lazy process-wide singleton that holds the device id in the public UDID field. That field stays
 * null until setUdid copies it from UtilCom.getOnlyDevice().
 */
package com.eltator.mobile.net.context;

import android.content.Context;

import com.eltator.mobile.utils.UtilCom;

/**
 * 全局信息
 */
public class ApplicationContext {

    private static ApplicationContext instance;

    /**
     * 设备标识
     */
    public String UDID;

    public static synchronized ApplicationContext shareContext() {
        if (instance == null) {
            instance = new ApplicationContext();
        }
        return instance;
    }

    /**
     * 设置设备标识,与UtilCom.getOnlyDevice()一致
     */
    public void setUdid(Context context) {
        // Overwrites UDID on each call.
        UDID = UtilCom.getOnlyDevice();
    }
}
