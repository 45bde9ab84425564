/*
 * Issue list response: BaseData's code and msg plus a total and a list of issue entries. Each
 * entry has an id, type name, description, update time and read flag.
 */
package com.eltator.mobile.net.model;

import java.util.List;

/**
 * 问题列表
 */
public class IssueListBean extends BaseData {

    /**
     * 未读数
     */
    private String total;
    /**
     * Stays null unless the response fills it.
     */
    private List<DataBean> data;

    public String getTotal() {
        return total;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String issue_id;
        private String type_name;
        private String describe;
        private String updatetime;
        /**
         * "1" 已读
         */
        private String user_read = "0";

        public String getIssue_id() {
            return issue_id;
        }

        public String getType_name() {
            return type_name;
        }

        public String getDescribe() {
            return describe;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public String getUser_read() {
            return user_read;
        }

        /**
         * The only setter in the entry, so an entry can be marked read in place, for example by
         * setting "1".
         */
        public void setUser_read(String user_read) {
            this.user_read = user_read;
        }
    }
}
