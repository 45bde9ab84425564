/*
 * Receives either the typed result or the exception of one IapRequestHelper call.
 */
package com.eltator.mobile.huawei;

/**
 * 华为IAP接口回调
 */
public interface IapApiCallback<T> {

    void onSuccess(T result);

    void onFail(Exception e);
}
