/*
 * Parses JSON into an instance of a given reflective type through one shared Gson object; callers
 * cast the returned Object.
 */
package com.eltator.mobile.net.utilss.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * json转对象,按字段名映射
 */
public class JsonUtility {

    private static final Gson gson = new Gson();

    public static Object createStrongObjectFromJSON(Type type, String json) throws Exception {
        return gson.fromJson(json, type);
    }
}
