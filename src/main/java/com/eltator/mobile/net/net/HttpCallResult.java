package com.eltator.mobile.net.net;

/**
 * http请求结果
 */
public class HttpCallResult {
    /**
     * http状态码
     */
    public int state;
    /**
     * 返回内容,失败时为null
     */
    public String result;
}
