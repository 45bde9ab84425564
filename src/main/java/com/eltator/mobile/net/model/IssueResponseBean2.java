/*
 * Models the customer-service reply list, where each entry either comes from the server or is
 * built locally for a reply the user just sent. Local entries start flagged as user messages and
 * can carry an in-memory bitmap, which the transient modifier keeps out of Gson field mapping.
 */
package com.eltator.mobile.net.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服中心问题回复列表(code为200表示成功)
 */
public class IssueResponseBean2 {

    /**
     * Empty by default, so callers can append locally built replies without a null check.
     */
    private List<DataBean> data = new ArrayList<>();

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String issue_id;
        private String content;
        /**
         * "1" 用户发送, 其他为客服回复;本地新加的回复默认为用户发送
         */
        private String from_type = "1";
        private String addtime;
        /**
         * 图片地址
         */
        private String image;
        /**
         * 本地刚上传的图片,不参与解析
         */
        private transient Bitmap bitmap;

        /**
         * Entries made through this constructor keep issue_id, addtime and image null, because
         * those fields have no setters here; only content, bitmap and the default from_type are
         * filled.
         */
        public DataBean() {
        }

        public String getIssue_id() {
            return issue_id;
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

        public String getAddtime() {
            return addtime;
        }

        public String getImage() {
            return image;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
