package com.eltator.mobile.net.status;

/**
 * 当前登录用户信息
 */
public class TwUserInfo {

    private static TwUserInfo instance;

    private String uid;
    private String userName;
    private String token;
    private String type;
    private String whiteListFlag;

    public static synchronized TwUserInfo getInstance() {
        if (instance == null) {
            instance = new TwUserInfo();
        }
        return instance;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setThirdUid(String thirdUid) {
    }

    public void setCreateAccount(String createAccount) {
    }

    public String getWhiteListFlag() {
        return whiteListFlag;
    }
}
