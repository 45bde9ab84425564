/*
 * Sends analytics events to Firebase Analytics through one shared instance, and for map-based
 * events also reports them to the server through TwControlCenter. initFireBase must run first;
 * until then mFirebaseAnalytics is null and each logging call skips Firebase.
 * setLogEvent(TwFireBaseData) still syncs to the server in that case. purchaseEvent builds a USD
 * Bundle from a payment response, and registerEvnet wraps a map as a complete_registration event.
 * Both end in a setLogEvent overload, and both put the device id from UtilCom.getOnlyDevice under
 * "imei".
 */
package com.eltator.mobile.haiwai;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.model.TwFireBaseData;
import com.eltator.mobile.utils.UtilCom;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class FirebaseControl {
    private FirebaseAnalytics mFirebaseAnalytics;
    private static FirebaseControl instance;

    /**
     * Lazily creates the single instance, so every caller shares the same mFirebaseAnalytics.
     */
    public static FirebaseControl getInstance() {
        if (instance == null) {
            instance = new FirebaseControl();
        }
        return instance;
    }


    public void initFireBase(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * eventTrack runs before "data" is read, so it fires even when a missing "data" object throws
     * and the Firebase event is dropped without a log. Example: data {"money":4.99,"orderid":"A1"}
     * gives price 4.99, order_id "A1", currency "USD"; a missing money gives NaN through
     * optDouble.
     */
    public void purchaseEvent(Activity activity,JSONObject object) {
        try {
            TwControlCenter.getInstance().eventTrack(activity, "purchase");
            String imei = UtilCom.getOnlyDevice();
            Bundle params = new Bundle();
            params.putString("currency", "USD");
            params.putDouble("price", object.getJSONObject("data").optDouble("money"));
            params.putString("order_id", "" + object.getJSONObject("data").optString("orderid"));
            params.putString("imei", imei);
            FirebaseControl.getInstance().setLogEvent("purchase", params);
        } catch (Exception e) {

        }
    }

    public void registerEvnet(HashMap map){
        TwFireBaseData fireBaseData = new TwFireBaseData();
        fireBaseData.setType("complete_registration");
        fireBaseData.setMap(map);
        getInstance().setLogEvent(fireBaseData);
    }
    /**
     * An event with an empty type is dropped before the bundle is built, so it is neither logged
     * nor synced.
     */
    public void setLogEvent(TwFireBaseData fireBaseData) {
        try {
            if (TextUtils.isEmpty(fireBaseData.getType())){
                return;
            }
            HashMap map = fireBaseData.getMap();
            Bundle params = new Bundle();
            if (map!=null) {
                Iterator it = map.keySet().iterator();
                while (it.hasNext()) {
                    Object key = it.next();
                    // Non-String keys and null values are skipped.
                    if (key != null && key instanceof String) {
                        if (map.get(key) != null) {
                            // Only "value" becomes a double. A Double is kept and a String is
                            // parsed; any other type under "value" is left out. A non-numeric
                            // string throws, the catch below logs it, and the whole event is lost,
                            // sync included. Example: {"value":"9.5","level":3} gives value=9.5
                            // and level="3".
                            if(key.equals("value")){
                                if( map.get(key)!=null && !TextUtils.isEmpty(map.get(key).toString())) {
                                    if (map.get(key) instanceof Double) {
                                        params.putDouble(key.toString(), (Double) map.get(key));
                                    } else if (map.get(key) instanceof String) {
                                        params.putDouble(key.toString(), Double.valueOf((String) map.get(key)));
                                    }
                                }
                            }else {
                                params.putString(key.toString(), map.get(key).toString());
                            }
                        }
                    }
                }
            }
            String imei = UtilCom.getOnlyDevice();
            // Put after the map entries, so it replaces any map key named "imei".
            params.putString("imei", imei);
            if (mFirebaseAnalytics != null) {
                Log.d("eltator","firebase type is " + fireBaseData.getType());
                mFirebaseAnalytics.logEvent(fireBaseData.getType(), params);
            }
            // The server receives the original map, not the bundle, so "imei" and the double
            // conversion are absent there.
            TwControlCenter.getInstance().syncDataToServer(fireBaseData.getType(), "firebase", fireBaseData.getMap());
        } catch (Exception e) {
            Log.d("eltator","格式错误： " + e.getMessage());
        }
    }


    /**
     * Does nothing for a null bundle or before initFireBase.
     */
    public void setLogEvent(String str, Bundle bundle) {
        if (mFirebaseAnalytics != null && bundle != null)
            mFirebaseAnalytics.logEvent(str, bundle);
    }

    /**
     * An empty id is ignored, and any Throwable from the SDK is swallowed.
     */
    public void setUserId(String str) {
        try {
            if (mFirebaseAnalytics != null) {
                if (!TextUtils.isEmpty(str)) {
                    mFirebaseAnalytics.setUserId(str);
                }
            }
        } catch (Throwable e) {

        }
    }


    public void setUserProperty(String key, String val) {
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.setUserProperty(key, val);
    }
}
