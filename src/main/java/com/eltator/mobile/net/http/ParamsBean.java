/*
 * Holds one request's URL, form parameters and method name, with no setters. TwHttpRequest sends
 * GET only when method equals GET, and POST otherwise. The params map is kept by reference, not
 * copied.
 */
package com.eltator.mobile.net.http;

import java.util.Map;

/**
 * 请求参数: 地址、表单参数、请求方式
 */
public class ParamsBean {

    public static final String POST = "POST";
    public static final String GET = "GET";

    private String url;
    private Map<String, String> params;
    private String method;

    public ParamsBean(String url, Map<String, String> params, String method) {
        this.url = url;
        this.params = params;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getMethod() {
        return method;
    }
}
