/*
 * Forwards md5 requests to MD5.getMD5String and returns its hex string unchanged.
 */
package com.eltator.mobile.net.utilss;

/**
 * 加密工具
 */
public class TWEncryptUtils {

    /**
     * md5十六进制串
     */
    public static String md5(String str) {
        return MD5.getMD5String(str);
    }
}
