/*
 * Holds one response made of a numeric code, a message and a DataBean payload, and keeps one
 * shared copy in the static initInfo field, which getInstance creates on its first call. Values go
 * in through setters or direct writes to the public fields, and callers read them back through the
 * getters, from DataBean down to its list of ChannelDataBean entries. All three classes implement
 * Serializable, so the whole object tree can be serialized together.
 */
package com.eltator.mobile.net.model;

import java.io.Serializable;
import java.util.List;

public class InitInfo implements Serializable {

    /**
     * code, data and msg can be reached either through these public fields or through the
     * accessors below, and both paths use the same storage, so a value set one way is seen the
     * other way.
     */
    public int code;
    public DataBean data;
    public String msg;

    /**
     * This field is public and mutable, so any code can replace or clear the shared instance
     * directly, and getInstance then returns whatever was last stored here, or builds a new empty
     * one if it was set to null.
     */
    public static InitInfo initInfo;

    /**
     * The first call creates an instance with code 0 and with data and msg null. Every later call
     * returns that same object as long as initInfo is not reassigned.
     */
    public static InitInfo getInstance() {
        if (initInfo == null) {
            initInfo = new InitInfo();
        }
        return initInfo;
    }

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Each field starts at its Java default, null or 0, except the four that have initializers, so
     * a getter on a field that was never set returns null or 0.
     */
    public static class DataBean implements Serializable {

        private String update_title;
        private int is_update;
        private String update_content;
        private String update_url;
        private String fb_url;
        private String android_float;
        private String sessionid;
        private String member_dom;
        private int p_lelvel;
        /**
         * p_other starts at 0 and p_other_float at 1, and app_lang and fb_share_url start as empty
         * strings rather than null. Their getters return these values until a setter overwrites
         * them.
         */
        private int p_other = 0;
        private int p_other_float = 1;
        private String app_lang = "";
        private String fb_share_url = "";
        private String placement_config;
        private String show_af_id;

        public String getAndroid_float() {
            return android_float;
        }

        public String getApp_lang() {
            return app_lang;
        }

        public String getFb_share_url() {
            return fb_share_url;
        }

        public String getFb_url() {
            return fb_url;
        }

        public int getIs_update() {
            return is_update;
        }

        public String getMember_dom() {
            return member_dom;
        }

        public String getMember_dom_arr() {
            return member_dom_arr;
        }

        /**
         * These fields are declared after the getters that read them, which has no effect in Java.
         * pay_channel stays null until setPay_channel is called.
         */
        private String member_dom_arr;
        private List<ChannelDataBean> pay_channel;

        public int getP_lelvel() {
            return p_lelvel;
        }

        public int getP_other() {
            return p_other;
        }

        public int getP_other_float() {
            return p_other_float;
        }

        /**
         * Returns the stored list reference itself, so changes made through it are seen by every
         * holder of this DataBean.
         */
        public List<ChannelDataBean> getPay_channel() {
            return pay_channel;
        }

        public String getPlacement_config() {
            return placement_config;
        }

        public String getSessionid() {
            return sessionid;
        }

        public String getShow_af_id() {
            return show_af_id;
        }

        public String getUpdate_content() {
            return update_content;
        }

        public String getUpdate_title() {
            return update_title;
        }

        public String getUpdate_url() {
            return update_url;
        }

        public void setAndroid_float(String android_float) {
            this.android_float = android_float;
        }

        public void setApp_lang(String app_lang) {
            this.app_lang = app_lang;
        }

        public void setFb_share_url(String fb_share_url) {
            this.fb_share_url = fb_share_url;
        }

        public void setFb_url(String fb_url) {
            this.fb_url = fb_url;
        }

        public void setIs_update(int is_update) {
            this.is_update = is_update;
        }

        public void setMember_dom(String member_dom) {
            this.member_dom = member_dom;
        }

        public void setMember_dom_arr(String member_dom_arr) {
            this.member_dom_arr = member_dom_arr;
        }

        public void setP_lelvel(int p_lelvel) {
            this.p_lelvel = p_lelvel;
        }

        public void setP_other(int p_other) {
            this.p_other = p_other;
        }

        public void setP_other_float(int p_other_float) {
            this.p_other_float = p_other_float;
        }

        public void setPay_channel(List<ChannelDataBean> pay_channel) {
            this.pay_channel = pay_channel;
        }

        public void setPlacement_config(String placement_config) {
            this.placement_config = placement_config;
        }

        public void setSessionid(String sessionid) {
            this.sessionid = sessionid;
        }

        public void setShow_af_id(String show_af_id) {
            this.show_af_id = show_af_id;
        }

        public void setUpdate_content(String update_content) {
            this.update_content = update_content;
        }

        public void setUpdate_title(String update_title) {
            this.update_title = update_title;
        }

        public void setUpdate_url(String update_url) {
            this.update_url = update_url;
        }

        /**
         * Holds one payment channel as four strings (id, name, pay_classify_id and
         * pay_classify_name), each null until set. It is Serializable so that a pay_channel list
         * can be serialized along with its DataBean.
         */
        public static class ChannelDataBean implements Serializable {

            private String id;
            private String name;
            private String pay_classify_id;
            private String pay_classify_name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPay_classify_id() {
                return pay_classify_id;
            }

            public String getPay_classify_name() {
                return pay_classify_name;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPay_classify_id(String pay_classify_id) {
                this.pay_classify_id = pay_classify_id;
            }

            public void setPay_classify_name(String pay_classify_name) {
                this.pay_classify_name = pay_classify_name;
            }
        }
    }
}
