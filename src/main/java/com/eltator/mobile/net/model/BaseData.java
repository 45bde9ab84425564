/*
 * Read-only code and msg shared by the response models. With no setters, only code outside these
 * classes fills them.
 */
package com.eltator.mobile.net.model;

/**
 * 客服、礼包接口返回的基础数据,code为1表示成功
 */
public class BaseData {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
