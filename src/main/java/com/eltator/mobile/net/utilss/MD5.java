/*
 * Hashes text with MD5 over its UTF-8 bytes and returns the digest as 32 lowercase hex characters.
 */
package com.eltator.mobile.net.utilss;

import java.security.MessageDigest;

/**
 * MD5签名
 */
public class MD5 {

    /**
     * @return utf-8编码后md5的小写十六进制串
     */
    public static String getMD5String(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff";
                // %02x pads small values, so 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // A null input also ends here, so callers get an empty string rather than an
            // exception.
            return "";
        }
    }
}
