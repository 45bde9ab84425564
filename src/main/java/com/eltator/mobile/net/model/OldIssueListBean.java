/*
 * Describes a past-issue record whose only content is a nested list of messages; each message has
 * a time, text and sender flag, exposed through getters only.
 */
package com.eltator.mobile.net.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史问题
 */
public class OldIssueListBean {

    public static class DataBean {
        /**
         * Initialized empty, so iterating getResponse() needs no null check unless null is
         * assigned.
         */
        private List<ResponseBean> response = new ArrayList<>();

        public List<ResponseBean> getResponse() {
            return response;
        }

        public static class ResponseBean {
            /**
             * 时间戳(秒)
             */
            private String addtime;
            private String content;
            /**
             * "1" 用户发送, 其他为客服回复
             */
            private String from_type;

            public String getAddtime() {
                return addtime;
            }

            public String getContent() {
                return content;
            }

            public String getFrom_type() {
                return from_type;
            }
        }
    }
}
