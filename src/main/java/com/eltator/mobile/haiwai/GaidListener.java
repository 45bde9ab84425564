package com.eltator.mobile.haiwai;

/**
 * 谷歌广告id获取回调
 */
public interface GaidListener {
    /**
     * @param googleId 获取失败时为空字符串
     */
    void getGaid(String googleId);
}
