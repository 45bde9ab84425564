/*
 * Models the issue-type list response: an unread count and a list of types, each with an id string
 * and a display name.
 */
package com.eltator.mobile.net.model;

import java.util.List;

/**
 * 问题类型列表
 */
public class TypeListBean extends BaseData {

    /**
     * A primitive int, so it reads 0 when it is never set.
     */
    private int unread_num;
    /**
     * Has no initializer, so getData() can return null.
     */
    private List<DataBean> data;

    public int getUnread_num() {
        return unread_num;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String type_id;
        private String name;

        public String getType_id() {
            return type_id;
        }

        public String getName() {
            return name;
        }
    }
}
