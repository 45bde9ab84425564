/*
 * Wraps one unread-message count that is fixed at construction and read through getNum().
 */
package com.eltator.mobile.net.model;

/**
 * 未读消息数事件
 */
public class UnreadNumBean {

    private int num;

    public UnreadNumBean(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
