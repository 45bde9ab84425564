/*
 * Carries one analytics event as a type name plus a parameter map; the map passed to setMap is
 * stored as given, so later changes to it show through.
 */
package com.eltator.mobile.net.model;

import java.util.HashMap;

/**
 * Firebase事件
 */
public class TwFireBaseData {

    /**
     * 事件类型
     */
    private String type;
    /**
     * 事件参数,值为String或Double
     */
    private HashMap<String, Object> map;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }

    public void setMap(HashMap<String, Object> map) {
        this.map = map;
    }
}
