/*
 * Checked exception with the fixed message "request timeout".
 */
package com.eltator.mobile.net.exception;

/**
 * 网络请求超时(408)
 */
public class TimeoutException extends Exception {

    public TimeoutException() {
        super("request timeout");
    }
}
