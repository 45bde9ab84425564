/*
 * Keeps one shared listener that receives a boolean permission result and copies that result into
 * the platform's isAPPinit flag.
 */
package com.eltator.mobile.permission;

import android.app.Activity;

import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.log.Log;

/**
 * 这是回调类
 * 参数为是否成功，结果通过 onPCBResult 回调
 */
public class PermissionCallBack {


    public PermissionCallBackListener mCallBack;

    private static PermissionCallBack mInstance;
    private Activity mActivity;

    private PermissionCallBack() {
    }

    /**
     * Created on first call; later calls return that same instance.
     */
    public static PermissionCallBack getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionCallBack();
        }
        return mInstance;
    }

    /**
     * Without a listener, isAPPinit becomes false whatever b is; otherwise the listener runs
     * before the flag is set.
     */
    public void callBackOnPCBResult(Boolean b) {
        if (null != mCallBack) {
            mCallBack.onPCBResult(b);
            TwPlatform.getInstance().isAPPinit = b;
            Log.d("onPCBResult b is " + b);
        } else {
            TwPlatform.getInstance().isAPPinit = false;
            Log.d("onPCBResult callback is null");
        }
    }


    /**
     * A null callback keeps the earlier listener, while the activity is always replaced.
     */
    public void setEltatorCallback(Activity activity,PermissionCallBackListener callback) {
        mActivity = activity;
        if (null != callback) {
            mCallBack = callback;
        }
    }


    public interface PermissionCallBackListener {
        void onPCBResult(boolean b);
    }


}
