/*
 * Receives the NotchProperty that NotchTools passes after applying the cutout-using full-screen
 * mode.
 */
package com.eltator.mobile.liuhai.core;

/**
 * 刘海屏属性回调
 */
public interface OnNotchCallBack {
    void onNotchPropertyCallback(NotchProperty notchProperty);
}
