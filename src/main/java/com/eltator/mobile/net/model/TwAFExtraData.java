/*
 * Extends the role data type with an event type and a map of event parameters; both are read-only
 * here and stay null until filled.
 */
package com.eltator.mobile.net.model;

import java.util.HashMap;

/**
 * H5上报的AppsFlyer事件,也可作为角色数据提交
 */
public class TwAFExtraData extends TwUserExtraData {

    /**
     * 事件类型
     */
    private String afType;
    /**
     * 事件参数
     */
    private HashMap<String, Object> afMap;

    public String getAfType() {
        return afType;
    }

    public HashMap<String, Object> getAfMap() {
        return afMap;
    }
}
