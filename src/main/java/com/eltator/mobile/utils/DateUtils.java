/*
 * Returns the current Unix time in whole seconds as text, with integer division dropping the
 * milliseconds.
 */
package com.eltator.mobile.utils;

/**
 * 时间工具
 */
public class DateUtils {

    /**
     * 当前时间戳(秒)
     */
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
