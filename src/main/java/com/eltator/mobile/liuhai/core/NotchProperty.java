package com.eltator.mobile.liuhai.core;

/**
 * 刘海屏属性
 */
public class NotchProperty {
}
