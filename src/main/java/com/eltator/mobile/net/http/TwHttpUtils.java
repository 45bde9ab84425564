/*
 * Lazy singleton entry point for a request chain. post() and get() each return a fresh
 * PostFormBuilder set to that method, so builders are never shared between requests.
 */
package com.eltator.mobile.net.http;

/**
 * 网络请求入口
 * TwHttpUtils.getInstance().post().url(url).addMapParams(params).build().execute(callBack)
 */
public class TwHttpUtils {

    private static TwHttpUtils instance;

    public static synchronized TwHttpUtils getInstance() {
        if (instance == null) {
            instance = new TwHttpUtils();
        }
        return instance;
    }

    /**
     * 表单post请求
     */
    public PostFormBuilder post() {
        return new PostFormBuilder(ParamsBean.POST);
    }

    /**
     * get请求,参数拼在url后
     */
    public PostFormBuilder get() {
        return new PostFormBuilder(ParamsBean.GET);
    }
}
