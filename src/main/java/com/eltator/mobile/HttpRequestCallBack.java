/*
 * Callback that hands the raw response string of a network request back to the caller.
 */
package com.eltator.mobile;

/**
 * 网络请求结果回调,result为服务器返回的原始json
 */
public interface HttpRequestCallBack {
    void httpRequestCallBackListener(String result);
}
