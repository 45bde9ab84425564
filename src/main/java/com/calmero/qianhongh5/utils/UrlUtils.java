/*
 * Builds the H5 page address for a logged-in user by adding a query string to the configured
 * domain prefix. The query holds the app id, a time-based signature, device details and account
 * fields.
 */
package com.calmero.qianhongh5.utils;

import android.app.Activity;
import android.net.Uri;

import com.eltator.mobile.base.CommonFunctionUtils;
import com.eltator.mobile.base.PhoneBaseInfoHelper;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.net.utilss.MD5;
import com.eltator.mobile.utils.UtilCom;

public class UrlUtils {
    public static String getUrl(Activity activity, TwUserInfo userInfo) {
        StringBuffer stringBuffer = new StringBuffer();
        // With no user, the caller gets an empty string rather than the bare domain.
        if (userInfo == null) {
            return stringBuffer.toString();
        }

        long time = System.currentTimeMillis() / 1000;

        // The signature is the MD5 of the app key text followed by the seconds value, so it
        // changes each second and matches the time field only because both come from the same
        // variable.
        String sign = MD5.getMD5String(TwBaseInfo.gAppKey + time);

        stringBuffer.append("appid=" + TwBaseInfo.gAppId);

        stringBuffer.append("&time=" + time);

        stringBuffer.append("&sign=" + sign);

        stringBuffer.append("&os=android");

        // Only brand, model and user name are URL-encoded; the other values are appended as they
        // are.
        stringBuffer.append("&devicebrand=" + Uri.encode(UtilCom.getPhoneMANUFACTURER()));

        stringBuffer.append("&model=" + Uri.encode(UtilCom.getPhoneModel()));

        stringBuffer.append("&systemversion=" + UtilCom.getOSVersion());

        String mnos= "0";
        // With no activity, the network type is sent as "0".
        if(activity!=null){
            mnos=PhoneBaseInfoHelper.getNetWorkType(activity)+"";
        }
        stringBuffer.append("&mnos=" + mnos);

        stringBuffer.append("&uuid=" + UtilCom.getOnlyDevice());

        stringBuffer.append("&sessionid=" + userInfo.getToken());
        stringBuffer.append("&agent_id=" + CommonFunctionUtils.getAgentId());
        stringBuffer.append("&site_id=" + CommonFunctionUtils.getPlaceId());
        stringBuffer.append("&uname=" + Uri.encode(userInfo.getUserName()));
        stringBuffer.append("&uid=" + userInfo.getUid());

        stringBuffer.append("&adid=");
        stringBuffer.append("&turn=");
        stringBuffer.append("&g_ext");

        stringBuffer.append("&sdk_version="+TwBaseInfo.gsdkVersion);

        stringBuffer.append("&sessionid=" + TwUserInfo.getInstance().getToken());
        String url= BaseService.H5_DOMAIN_URL + stringBuffer.toString();

        return url;

    }
}
