/*
 * Process-wide holder of the current issue list, shared through a lazily created singleton. Unlike
 * IssueListBean entries, these also carry a state. getData returns the live list, so changes made
 * through it are seen by every user of the instance, while setData swaps in a new list reference.
 */
package com.eltator.mobile.net.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服中心问题列表(当前列表的单例)
 */
public class IssueListBean2 {

    private static IssueListBean2 instance;
    /**
     * Starts as an empty list, so getData isn't null unless setData is given null.
     */
    private List<DataBean> data = new ArrayList<>();

    public static synchronized IssueListBean2 getInstance() {
        if (instance == null) {
            instance = new IssueListBean2();
        }
        return instance;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String issue_id;
        private String type_name;
        private String describe;
        /**
         * "2" 已关闭
         */
        private String state;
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

        public String getState() {
            return state;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public String getUser_read() {
            return user_read;
        }

        /**
         * As in IssueListBean's entry, user_read is the only field with a setter; it defaults to
         * "0".
         */
        public void setUser_read(String user_read) {
            this.user_read = user_read;
        }
    }
}
