/*
 * Collects HTTP request parameters in one map per instance. addParam adds caller values, and the
 * create methods fill in app credentials, a timestamp signature, session and user ids and device
 * details read from shared singletons. Every method returns the same map object, so a later call
 * adds to and overwrites keys from earlier calls instead of starting fresh. replaceSignParams
 * refreshes only the time and signature.
 */
package com.eltator.mobile;

import android.text.TextUtils;

import com.eltator.mobile.base.CommonFunctionUtils;
import com.eltator.mobile.base.PhoneBaseInfoHelper;
import com.eltator.mobile.haiwai.AppsFlyerControl;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.net.utilss.MD5;
import com.eltator.mobile.utils.UtilCom;

import java.util.HashMap;
import java.util.Map;

public class HttpParamsCommon {
    /**
     * Lives as long as the instance, so a key set under a condition in one call stays in the map
     * even if a later call skips it.
     */
    Map<String, String> params = new HashMap<>();

    public void addParam(String key, String value) {
        if (params != null) {
            params.put(key, value);
        }
    }

    /**
     * Keys that need a known activity (mnos, app_version_code, onestore) are added only when one
     * is available, and uid and userid only when a uid exists.
     */
    public Map<String, String> createCommonParams() {
        long time = System.currentTimeMillis() / 1000;
        // The time and sign entries come from the same seconds value, so they always agree.
        String sign = MD5.getMD5String(TwBaseInfo.gAppKey + time);
        params.put("os", "android");
        params.put("appid", TwBaseInfo.gAppId);
        params.put("uuid", UtilCom.getOnlyDevice());
        params.put("time",time+"");
        params.put("sign", sign);
        params.put("lang",UtilCom.getSystemLang());
        // An empty or missing token is sent as an empty phpsessid rather than left out.
        if(TextUtils.isEmpty(TwUserInfo.getInstance().getToken())){
            params.put("phpsessid","");
        } else{
            params.put("phpsessid", TwUserInfo.getInstance().getToken());
        }
        if(!TextUtils.isEmpty(TwUserInfo.getInstance().getUid())){
            params.put("uid",TwUserInfo.getInstance().getUid());
        }
        // The same uid is sent under two keys, uid and userid.
        if(!TextUtils.isEmpty(TwUserInfo.getInstance().getUid())){
            params.put("userid",TwUserInfo.getInstance().getUid());
        }
        params.put("model", UtilCom.getPhoneModel());
        params.put("imei", TextUtils.isEmpty(UtilCom.getIMEI())?"":UtilCom.getIMEI());
        params.put("gid", TextUtils.isEmpty(UtilCom.getGaid())?"":UtilCom.getGaid());
        params.put("oaid",  TextUtils.isEmpty(UtilCom.getOaid())?"":UtilCom.getOaid());
        params.put("devicebrand", UtilCom.getPhoneMANUFACTURER());
        params.put("systemversion", UtilCom.getOSVersion());
        if (UtilCom.getInfo() != null && UtilCom.getInfo().getActivity() != null) {
            params.put("mnos", PhoneBaseInfoHelper.getNetWorkType(UtilCom.getInfo().getActivity())+"");
        }
        params.put("sdk_version_code", TwBaseInfo.gsdkVersion);
        if (UtilCom.getInfo() != null && UtilCom.getInfo().getActivity() != null) {
            params.put("app_version_code", UtilCom.getVersionName(UtilCom.getInfo().getActivity()));
        }
        params.put("agent_id", CommonFunctionUtils.getAgentId());
        params.put("placeid", CommonFunctionUtils.getPlaceId());
        params.put("cplaceid", CommonFunctionUtils.getCorpsId());
        params.put("adid", "");
        params.put("track_appsflyer", AppsFlyerControl.getInstance().getTrack_appsflyerId());
        if (UtilCom.getInfo() != null && UtilCom.getInfo().getActivity() != null) {
            params.put("onestore",CommonFunctionUtils.getOnestoreData(UtilCom.getInfo().getActivity()));
        }
        return params;
    }

    /**
     * Expects milliseconds. For example, 12345678 becomes time 12345 and a sign of MD5(app key +
     * "12345"), replacing the earlier pair; all other keys stay as they were.
     */
    public Map<String, String> replaceSignParams(long time) {
        time = time / 1000;
        String sign = MD5.getMD5String(TwBaseInfo.gAppKey + time);
        params.put("time", time + "");
        params.put("sign", sign);
        return params;
    }

    /**
     * Fills the same keys as createCommonParams, except that it never adds userid or onestore and
     * always writes uid.
     */
    public Map<String, String> createRegistParams() {

        long time = System.currentTimeMillis() / 1000;
        String sign = MD5.getMD5String(TwBaseInfo.gAppKey + time);
        params.put("os", "android");
        params.put("appid", TwBaseInfo.gAppId);
        params.put("uuid", UtilCom.getOnlyDevice());
        params.put("time", time + "");
        params.put("sign", sign);
        params.put("lang", UtilCom.getSystemLang());

        if (TextUtils.isEmpty(TwUserInfo.getInstance().getToken())) {
            params.put("phpsessid", "");
        } else {
            params.put("phpsessid", TwUserInfo.getInstance().getToken());
        }
        // String concatenation turns a null uid into the text "null" here, whereas
        // createCommonParams leaves the key out.
        params.put("uid", TwUserInfo.getInstance().getUid() + "");
        params.put("model", UtilCom.getPhoneModel());
        params.put("imei", TextUtils.isEmpty(UtilCom.getIMEI()) ? "" : UtilCom.getIMEI());
        params.put("gid", TextUtils.isEmpty(UtilCom.getGaid()) ? "" : UtilCom.getGaid());
        params.put("oaid", TextUtils.isEmpty(UtilCom.getOaid()) ? "" : UtilCom.getOaid());

        params.put("devicebrand", UtilCom.getPhoneMANUFACTURER());
        params.put("systemversion", UtilCom.getOSVersion());
        if (UtilCom.getInfo() != null && UtilCom.getInfo().getActivity() != null) {
            params.put("mnos", PhoneBaseInfoHelper.getNetWorkType(UtilCom.getInfo().getActivity()) + "");
        }
        params.put("sdk_version_code", TwBaseInfo.gsdkVersion);
        if (UtilCom.getInfo() != null && UtilCom.getInfo().getActivity() != null) {
            params.put("app_version_code", UtilCom.getVersionName(UtilCom.getInfo().getActivity()));
        }
        params.put("agent_id", CommonFunctionUtils.getAgentId());
        params.put("placeid", CommonFunctionUtils.getPlaceId());
        params.put("cplaceid", CommonFunctionUtils.getCorpsId());
        params.put("adid", "");
        params.put("track_appsflyer", AppsFlyerControl.getInstance().getTrack_appsflyerId());

        return params;
    }

    /**
     * Returns the live map, not a copy, so changes made through it show up in later calls.
     */
    public Map<String, String> getParams() {
        return params;
    }
}
