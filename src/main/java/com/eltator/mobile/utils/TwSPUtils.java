/*
 * Wraps one private SharedPreferences file. put picks the typed setter from the runtime class of
 * the value, and get picks the typed getter from the class of the default, so a key must be read
 * with a default of the type it was written with. The domain helpers store the backup domains as
 * one string and parse it back into a list, accepting either a JSON array or comma-separated text.
 */
package com.eltator.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * SharedPreferences工具,取值类型由默认值决定
 */
public class TwSPUtils {

    /**
     * All keys of these helpers share this one preferences file.
     */
    private static final String FILE_NAME = "tw_sdk_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据,支持String、Integer、Boolean、Float、Long
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        // The order of instanceof checks decides the stored type, and anything not matched falls
        // through to the string branch.
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Anything else, including null, goes through String.valueOf. A null value is
            // therefore stored as the text "null", and a Double as its decimal text.
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background and reports no failure, while get sees the new
        // value at once.
        editor.apply();
    }

    /**
     * 读取数据,返回类型与默认值相同
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        // If a key was stored as a different type than the default's, the typed getter throws
        // ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // With a null default a missing key returns null; a non-null default of any other type is
        // passed as its string form.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }

    /**
     * 保存初始化下发的备用域名(json数组或逗号分隔)
     */
    public static void putDomainInfo(Context context, String member_dom_arr) {
        // The value is stored as given; parsing happens only in getDomainInfo.
        put(context, Constants.DOMAIN_INFO, member_dom_arr);
    }

    /**
     * 读取备用域名,没有时返回空列表
     */
    public static ArrayList<String> getDomainInfo(Context context) {
        ArrayList<String> domains = new ArrayList<>();
        // Reading with "" as the default takes the string branch, so a missing key returns an
        // empty list.
        String value = get(context, Constants.DOMAIN_INFO, "").toString().trim();
        if (TextUtils.isEmpty(value)) {
            return domains;
        }
        try {
            // A leading "[" selects the JSON path, so ["a.com"," b.com "] yields a.com and b.com.
            // Without it, text such as "a.com, b.com" is split on commas.
            if (value.startsWith("[")) {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) {
                    if (!TextUtils.isEmpty(array.optString(i))) {
                        domains.add(array.optString(i).trim());
                    }
                }
            } else {
                // Empty pieces are skipped, so "a.com,,b.com," yields two domains.
                for (String domain : value.split(",")) {
                    if (!TextUtils.isEmpty(domain.trim())) {
                        domains.add(domain.trim());
                    }
                }
            }
        } catch (Exception e) {
            // A malformed array makes the JSONArray constructor throw before anything is added, so
            // the result is an empty list.
            e.printStackTrace();
        }
        return domains;
    }
}
