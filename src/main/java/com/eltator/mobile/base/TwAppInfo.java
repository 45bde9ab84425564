/*
 * Plain holder for the values a game passes in when it integrates the SDK. These are the activity
 * and context, app id and key, target store and SDK version. It only stores and returns what its
 * setters receive, with no checks.
 */
package com.eltator.mobile.base;

import android.app.Activity;
import android.content.Context;

/**
 * 游戏接入信息
 */
public class TwAppInfo {

    /**
     * Holding an Activity here keeps it reachable for as long as this object lives.
     */
    private Activity activity;
    private Context ctx;
    private String appId;
    private String appKey;
    /**
     * 商店: google(默认), huawei, onestore
     */
    private String appStore = "google";
    /**
     * Left null until setSdkVersion is called.
     */
    private String sdkVersion;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppStore() {
        return appStore;
    }

    /**
     * Any string is accepted, null included, which replaces the "google" default.
     */
    public void setAppStore(String appStore) {
        this.appStore = appStore;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
