package com.eltator.mobile.net.model;

/**
 * 未读消息数事件
 */
public class UnreadNumBean {

    public UnreadNumBean(int num) {
    }
}
