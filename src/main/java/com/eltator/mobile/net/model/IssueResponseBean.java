/*
 * Models a reply-list response from the server. It holds a count and an avatar address at the top
 * level, plus a list of messages, each with a send time, text and sender flag. It also inherits
 * the fields of its parent type, and at this level every value is read through getters only.
 */
package com.eltator.mobile.net.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题回复列表
 */
public class IssueResponseBean extends BaseData {

    /**
     * 未读数
     */
    private String total;
    /**
     * 用户头像
     */
    private String user_head;
    /**
     * Starts as an empty list, so getData() returns a usable list unless null is assigned later.
     */
    private List<DataBean> data = new ArrayList<>();

    public String getTotal() {
        return total;
    }

    public String getUser_head() {
        return user_head;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * 时间戳(秒)
         */
        private String addtime;
        private String content;
        /**
         * "1" 用户发送, 其他为客服回复
         */
        private String from_type;

        public DataBean() {
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFrom_type() {
            return from_type;
        }

        public void setFrom_type(String from_type) {
            this.from_type = from_type;
        }
    }
}
