/*
 * Holds the event names for the SDK's statistics, each value being its constant's name in lower
 * case. The groups cover button taps and their successes, authorization and registration results,
 * hotfix start and success, the game and session lifecycle pages, purchases, and install and init.
 */
package com.eltator.mobile.utils;

/**
 * 渠道sdk统计事件名
 */

public class SDKEventConstant {
    public static final String SDK_BUTTON_LOGIN = "sdk_button_login";
    public static final String SDK_BUTTON_FB = "sdk_button_fb";
    public static final String SDK_BUTTON_FB_SUCCESS = "sdk_button_fb_success";
    public static final String SDK_BUTTON_GG = "sdk_button_gg";
    public static final String SDK_BUTTON_GG_SUCCESS = "sdk_button_gg_success";
    public static final String SDK_BUTTON_REG = "sdk_button_reg";
    public static final String SDK_BUTTON_VISITOR = "sdk_button_visitor";

    /**
     * SDK_ and GAME_ prefixes separate authorization results at the SDK level from those at the
     * game level.
     */
    public static final String SDK_AUTHORIZE_SUCCESS = "sdk_authorize_success";
    public static final String SDK_AUTHORIZE_FAIL = "sdk_authorize_fail";
    public static final String GAME_AUTHORIZE_SUCCESS = "game_authorize_success";
    public static final String GAME_AUTHORIZE_FAIL = "game_authorize_fail";
    public static final String SDK_SUBMIT_REG = "sdk_submit_reg";

    public static final String GAME_HOTFIX_SUCCESS = "game_hotfix_success";
    public static final String GAME_HOTFIX_START = "game_hotfix_start";

    /**
     * 游戏生命周期的渠道数据统计
     */
    public static final String SDK_PAGE_GAME_START = "sdk_page_game_start";
    public static final String SDK_PAGE_GAME_INIT = "sdk_page_game_init";
    public static final String SDK_PAGE_GAME_SUCCESS = "sdk_page_game_success";
    public static final String SDK_SESSION_START = "sdk_session_start";
    public static final String SDK_PAGE_PLAT_SUCCESS = "sdk_page_plat_success";
    public static final String PURCHASE = "purchase";//记录支付信息

    /**
     * Install and init success are kept apart from the page lifecycle events above.
     */
    public static final String SDK_INSTALL = "sdk_install";
    public static final String SDK_INIT_SUCCESS = "sdk_init_success";
}
