package com.eltator.mobile.liuhai.core;

/**
 * 刘海屏属性
 */
public class NotchProperty {
    /** 是否有刘海 */
    private boolean notchEnable;
    /** 刘海高度(px) */
    private int notchHeight;

    public boolean isNotchEnable() {
        return notchEnable;
    }

    public void setNotchEnable(boolean notchEnable) {
        this.notchEnable = notchEnable;
    }

    public int getNotchHeight() {
        return notchHeight;
    }

    public void setNotchHeight(int notchHeight) {
        this.notchHeight = notchHeight;
    }
}
