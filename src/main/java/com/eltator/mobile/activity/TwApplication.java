/*
 * Initialises third-party SDKs and fills the static TwBaseInfo configuration when the application
 * process starts. Facebook is set up from a string resource only when that id is not empty. Then
 * Firebase, the control center context, config strings from resources, and the app id and key from
 * manifest metadata follow. AppsFlyer is started last, with a listener that only logs attribution
 * results.
 */
package com.eltator.mobile.activity;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.haiwai.AppsFlyerControl;
import com.eltator.mobile.haiwai.FirebaseControl;
import com.eltator.mobile.haiwai.GooglePlayControl;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.statistics.util.Util;

import java.util.Map;

public class TwApplication extends Application {
    String TAG = "TwApplication";

    @Override
    public void onCreate() {
        // Facebook setup runs before super.onCreate and is skipped when the facebook_app_id
        // resource is empty.
        if (!TextUtils.isEmpty(Util.getString(this, "facebook_app_id"))) {
            FacebookSdk.setApplicationId(Util.getString(this, "facebook_app_id"));
            FacebookSdk.sdkInitialize(this);
        }
        super.onCreate();
        FirebaseControl.getInstance().initFireBase(this);
        TwControlCenter.getInstance().setAppContext(this);
        TwBaseInfo.fb_senderid = Util.getString(this, "fb_senderid");
        TwBaseInfo.appsf_dev_key = Util.getString(this, "appsf_dev_key");
        // The SDK version is fixed in code, not read from resources.
        TwBaseInfo.gsdkVersion = "v1.2.1";
        TwBaseInfo.facebook_app_id = Util.getString(this, "facebook_app_id");
        TwBaseInfo.agent_id = Util.getString(this, "agent_id");
        TwBaseInfo.site_id = Util.getString(this, "site_id");
        TwBaseInfo.base64hwpublickey = Util.getString(this, "base64hwpublickey");
        // The returned advertising id is not stored here.
        GooglePlayControl.getInstance().getGAid();
        // Prefixing an empty string stores the metadata as a string; an integer value such as 1234
        // becomes "1234".
        TwBaseInfo.gAppId = "" + Util.getIntFromMateData(this, "TPLAY_APP_ID");
        TwBaseInfo.gAppKey = "" + Util.getStringFromMateData(this, "TPLAY_APP_KEY");
        TwBaseInfo.gAppId = "" + Util.getIntFromMateData(this, "TPLAY_APP_ID");
        //AppsFlyer 初始化
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                Log.v(TAG, "onAppOpenAttribution map=" + map.toString());

            }

            @Override
            public void onAttributionFailure(String s) {
                Log.v(TAG, "onAttributionFailure s=" + s);
            }


            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                Log.v(TAG, "onInstallConversionDataLoaded map=" + map.toString());
            }

            @Override
            public void onConversionDataFail(String s) {
                Log.v(TAG, "onInstallConversionFailure s=" + s);
            }

        };
        AppsFlyerLib.getInstance().setDebugLog(false);
        // init must come before start, and the dev key is the resource read earlier in this
        // method, so that assignment has to stay above this call.
        AppsFlyerLib.getInstance().init(TwBaseInfo.appsf_dev_key, conversionDataListener, getApplicationContext());
        AppsFlyerLib.getInstance().start(this);
        AppsFlyerControl.getInstance().setTrack_appsflyerUid(this);
    }
}
