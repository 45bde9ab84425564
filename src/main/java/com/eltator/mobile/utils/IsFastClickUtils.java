/*
 * Debounces clicks with one timestamp shared by all callers. A call within time ms of the last
 * accepted click returns true and leaves the stamp unchanged.
 */
package com.eltator.mobile.utils;

/**
 * 防止快速重复点击
 */
public class IsFastClickUtils {

    private static long lastClickTime = 0;

    /**
     * @param time 间隔毫秒
     * @return 距上次点击不足time毫秒时返回true
     */
    public static synchronized boolean isFastClick(long time) {
        long now = System.currentTimeMillis();
        // Suppose the last accepted click was at 1000 and time is 500. A call at 1300 returns true
        // and the stamp stays. A call at 1600 returns false and the stamp moves to 1600.
        if (now - lastClickTime < time) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
