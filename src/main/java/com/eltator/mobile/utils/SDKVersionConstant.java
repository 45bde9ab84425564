package com.eltator.mobile.utils;

/**
 * sdk版本号
 */

public class SDKVersionConstant {

    /**
     * sdk的版本号，格式v0.0.0
     */
    public static final String sdk_version = "v1.2.1";
}
