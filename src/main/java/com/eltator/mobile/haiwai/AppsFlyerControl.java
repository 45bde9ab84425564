/*
 * Wraps the AppsFlyer SDK for the platform, and every public entry first checks TwPlatform's
 * isOpenAppsFLyer flag and does nothing, or returns an empty string, when it is off. The AppsFlyer
 * UID is cached in the static track_appsflyer field: both getters fill it lazily through
 * setTrack_appsflyerUid, which also registers it as the SDK's customer user id. The event methods
 * send through AppsFlyerLib.logEvent with a listener that only logs the outcome. They then pass
 * the same name and values to TwControlCenter.syncDataToServer with the source "appsflyer".
 */
package com.eltator.mobile.haiwai;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.utils.UtilCom;

import java.util.HashMap;

public class AppsFlyerControl {
    private static AppsFlyerControl mInstance = null;
    /**
     * Default platform appsflyer UID
     */
    public static String track_appsflyer = "";

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static AppsFlyerControl getInstance() {
        if (mInstance == null) {
            mInstance = new AppsFlyerControl();
        }
        return mInstance;
    }

    /**
     * Get player appsflyer uid
     *
     * @return String
     */
    public String getTrack_appsflyerId() {
        if (!TwPlatform.getInstance().isOpenAppsFLyer) {
            return "";
        }
        // Asks the SDK only while the cache is empty, so a stored UID is reused. A null or empty
        // SDK answer keeps the cache empty and the next call tries again. With no current activity
        // in UtilCom, the cached value is returned unchanged.
        if (TextUtils.isEmpty(track_appsflyer) && AppsFlyerLib.getInstance() != null) {
            if (UtilCom.getInfo() != null && UtilCom.getInfo().getActivity() != null) {
                setTrack_appsflyerUid(UtilCom.getInfo().getActivity());
            }
        }
        return track_appsflyer;
    }

    /**
     * Fills the cache the same way as the no-argument getter, but uses the caller's context. A
     * null context returns the cached value untouched.
     */
    public String getTrack_appsflyerId(Context context) {
        if (!TwPlatform.getInstance().isOpenAppsFLyer) {
            return "";
        }
        if (TextUtils.isEmpty(track_appsflyer) && AppsFlyerLib.getInstance() != null) {
            if (context != null) {
                setTrack_appsflyerUid(context);
            }
        }
        return track_appsflyer;
    }

    /**
     * Player operation Appsflyer trigger event
     * <p>
     * AFType 事件
     * values  参数
     */
    public void onTrackEvent(Context context, final String AFType, HashMap values) {
        if (!TwPlatform.getInstance().isOpenAppsFLyer) {
            return;
        }
        // The listener only logs, so a failed send is neither retried nor reported. The server
        // sync that follows runs as soon as the request is queued, whatever its outcome.
        AppsFlyerLib.getInstance().logEvent(
                context,
                AFType,
                values,
                new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        Log.d("eltator", "appsf type is " + AFType + " Event sent successfully");
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.d("eltator", "appsf type is " + AFType + " Event sent error");
                    }
                });
        //同步数据到服务器
        TwControlCenter.getInstance().syncDataToServer(AFType, "appsflyer", values);
    }

    /**
     * Player action appsflyer login event
     */
    public void onTrackLoginEvent(Context context) {

        if (!TwPlatform.getInstance().isOpenAppsFLyer) {
            return;
        }

        String eventName = "af_login";
        // The login event carries no parameters, and this same empty map is what syncDataToServer
        // receives.
        HashMap<String, Object> mapPramater = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().logEvent(
                context,
                eventName,
                mapPramater,
                new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        Log.d("eltator", " login Event sent successfully");
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.d("eltator", " login Event sent error " + s);
                    }
                });
        TwControlCenter.getInstance().syncDataToServer(eventName, "appsflyer", mapPramater);
    }

    /**
     * Player actions appsflyer registered events
     */
    public void onTrackRegEvent(Context context) {
    }

    /**
     * set appsflyer player uid
     *
     * @param context
     */
    public void setTrack_appsflyerUid(Context context) {
        if (!TwPlatform.getInstance().isOpenAppsFLyer) {
            return;
        }
        // Overwrites the cache on every call and makes the AppsFlyer UID the customer user id too,
        // so later events are tied to it.
        track_appsflyer = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        AppsFlyerLib.getInstance().setCustomerUserId(track_appsflyer);//用户登录，设置uid
    }
}
