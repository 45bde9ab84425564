/*
 * Callback base for OkHttpManger; subclasses implement the one-argument failure method and the
 * success method.
 */
package com.eltator.mobile.okhttp3;

/**
 * OkHttpManger请求回调,在主线程执行
 */
public abstract class CommonCallBack {

    public abstract void onFail(Exception e);

    /**
     * @param position 请求时传入的序号
     */
    public void onFail(Exception e, int position) {
        // By default drops the position; override this to know which request failed.
        onFail(e);
    }

    public abstract void onResponse(String response);
}
