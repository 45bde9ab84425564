/*
 * Holds one saved account as the two string fields u and p, each with a plain getter and setter.
 */
package com.eltator.mobile.net.model;

/**
 * 保存的登录账号,字段名u/p与本地账号文件对应,不可修改
 */
public class LoginInfo {

    private String u;
    private String p;

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }
}
