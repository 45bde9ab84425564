/*
 * Parses JSON into the given class with one shared Gson instance. Any exception is printed and
 * turned into null, so callers must check the result.
 */
package com.eltator.mobile.utils;

import com.google.gson.Gson;

/**
 * json解析工具
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    /**
     * json转对象,解析失败返回null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
