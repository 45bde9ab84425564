/*
 * Sends app-store purchase results to a caller-supplied URL for verification. It signs each
 * request with an MD5 over the seconds timestamp, orderId, serverid and the two purchase fields
 * concatenated without separators. The request is built as a HttpParamsCommon and passed to
 * TwHttpRequestCenter.doRequestCommon. The StringBuilder copy is only logged.
 */
package com.eltator.mobile.net.service;

import com.eltator.mobile.HttpParamsCommon;
import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.utilss.MD5;
import com.eltator.mobile.utils.UtilCom;

import java.net.URLEncoder;

public class PayService extends BaseService {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PayService mInstance = null;

    private PayService() {
    }

    public static PayService getInstance() {
        if (mInstance == null) {
            mInstance = new PayService();
        }
        return mInstance;
    }

    //google
    public void getGoogleResult(String appid, String serverid, String orderId, String inapp_purchase_data,
                                String inapp_data_signature, String _payMentUrl,
                                HttpRequestCallBack httpRequestCallBack) throws Exception {
        // Unix time in seconds; the same value is signed and sent.
        long time = System.currentTimeMillis() / 1000;
        // The parameter carries the encoded signature, but the MD5 below covers the raw one.
        // serverid enters the sign but is not sent as its own parameter.
        String encodedSignature = URLEncoder.encode(inapp_data_signature, "utf-8");
        // 签名使用未编码的signature
        String sign = MD5.getMD5String(time + orderId + serverid + inapp_purchase_data + inapp_data_signature);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("sign=").append(sign).append("&appid=")
                .append(appid).append("&time=").append(time)
                .append("&orderid=").append(orderId)
                .append("&inapp_purchase_data=").append(inapp_purchase_data)
                .append("&inapp_data_signature=").append(encodedSignature);
        Log.i("paysdk", "getGoogleResult parameter : " + stringBuilder.toString());
        HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.addParam("appid", appid);
        httpParamsCommon.addParam("orderid", orderId + "");
        httpParamsCommon.addParam("inapp_purchase_data", inapp_purchase_data);
        httpParamsCommon.addParam("inapp_data_signature", encodedSignature);
        httpParamsCommon.addParam("time", time + "");
        httpParamsCommon.addParam("sign", sign);
        // lang is sent but not covered by the sign.
        httpParamsCommon.addParam("lang", UtilCom.getSystemLang());
        TwHttpRequestCenter.getInstance().doRequestCommon(httpParamsCommon, _payMentUrl, httpRequestCallBack);
    }

    //onestore
    public void getOnestoreResult(String appid, String serverid, String orderId, String inapp_purchase_id,
                                  String inapp_purchase_token, String _payMentUrl,
                                  HttpRequestCallBack httpRequestCallBack) throws Exception {
        long time = System.currentTimeMillis() / 1000;
        // Here the token is encoded before signing, so, unlike the Google path, the MD5 covers the
        // encoded token. For example, time 100, order A, server s, id p and token t hash
        // "100Aspt".
        inapp_purchase_token = URLEncoder.encode(inapp_purchase_token, "utf-8");
        String sign = MD5.getMD5String(time + orderId + serverid + inapp_purchase_id + inapp_purchase_token);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("sign=").append(sign).append("&appid=")
                .append(appid).append("&time=").append(time)
                .append("&orderid=").append(orderId)
                .append("&purchaseId=").append(inapp_purchase_id)
                .append("&purchaseToken=").append(inapp_purchase_token);
        Log.i("paysdk", "getGoogleResult parameter : " + stringBuilder.toString());
        HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.addParam("appid", appid);
        httpParamsCommon.addParam("orderid", orderId + "");
        httpParamsCommon.addParam("purchaseToken", inapp_purchase_token);
        httpParamsCommon.addParam("purchaseId", inapp_purchase_id);
        httpParamsCommon.addParam("time", time + "");
        httpParamsCommon.addParam("sign", sign);
        // As in the Google path, lang is outside the sign.
        httpParamsCommon.addParam("lang", UtilCom.getSystemLang());
        TwHttpRequestCenter.getInstance().doRequestCommon(httpParamsCommon, _payMentUrl, httpRequestCallBack);
    }
}
