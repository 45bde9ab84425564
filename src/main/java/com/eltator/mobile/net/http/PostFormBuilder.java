/*
 * Collects a URL and form parameters for one request, then builds it. A GET method yields a plain
 * TwHttpRequest; any other method yields a PostFormRequest that also gets the file list. Later
 * addMapParams calls add to earlier ones, and a repeated key keeps the last value.
 */
package com.eltator.mobile.net.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求构建: url(...).addMapParams(...).build()
 */
public class PostFormBuilder {

    private String url;
    private String method;
    private Map<String, String> params = new HashMap<>();
    private List<FileInput> files = new ArrayList<>();

    public PostFormBuilder(String method) {
        this.method = method;
    }

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addMapParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public TwHttpRequest build() {
        ParamsBean paramsBean = new ParamsBean(url, params, method);
        if (ParamsBean.GET.equals(method)) {
            return new TwHttpRequest(paramsBean);
        }
        return new PostFormRequest(paramsBean, files);
    }

    /**
     * 上传文件
     */
    public static class FileInput {
    }
}
