/*
 * Static forwarders to android.util.Log that stay silent while isOpenLog is false. The
 * one-argument forms use the tag "eltator".
 */
package com.eltator.mobile.log;

/**
 * 日志工具,对android.util.Log的封装,可统一开关
 */
public class Log {

    private static final String TAG = "eltator";
    /**
     * 日志开关
     */
    public static boolean isOpenLog = true;

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isOpenLog) {
            // Concatenating with "" turns a null message into the text "null", so android.util.Log
            // never receives null.
            android.util.Log.i(tag, "" + msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isOpenLog) {
            android.util.Log.d(tag, "" + msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isOpenLog) {
            android.util.Log.e(tag, "" + msg);
        }
    }
}
