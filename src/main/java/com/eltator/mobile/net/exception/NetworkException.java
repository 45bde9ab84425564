/*
 * Checked exception that carries only a message.
 */
package com.eltator.mobile.net.exception;

/**
 * 网络请求异常(非200状态)
 */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }
}
