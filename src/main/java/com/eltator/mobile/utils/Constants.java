/*
 * Gathers shared names and numbers for the SDK. The string constants are keys and fixed values,
 * such as ELTATOR_ACCOUNT and ELTATOR_PASSWORD, which TapPlayControl passes to
 * ImageUtils.setSharePreferences when it saves a login. The int constants are message and fragment
 * codes around 10000, plus activity request codes. The rest name stores and payment endpoints.
 */
package com.eltator.mobile.utils;

/**常量
 *
 */
public class Constants {
	/**
	 * These key strings are matched as text, so renaming a value separates it from anything
	 * already saved under the old text.
	 */
	public static final String ELTATOR_RECHARGE_NUMBER = "eltator_recharge_number";
	public static final String ELTATOR_PERSONCENTER_RADIOBUTTON_NUMBER = "eltator_personcenter_radiobutton_number";
	public static final String ELTATOR_IS_UPLOAD_SERVER = "eltator_is_upload";
	public static final String ELTATOR_UPLOADTYPE = "eltator_uploadtype";
	/**
	 * HANDLER_ERROR is negative, which keeps it outside the positive 10000-range message codes
	 * that follow.
	 */
	public static final int HANDLER_ERROR = -10000;
	public static final int HANDLER_FLOATPOSITION = 10000;
	public static final int HANDLER_ATTACHTOVIEW = 10001;
	public static final int HANDLER_RUNONBACKGROUND = 10002;
	public static final int HANDLER_POPSHOW_RIGHT = 10003;
	public static final int HANDLER_PERSONCENTER = 10004;
	public static final int HANDLER_MSG = 10005;
	public static final int HANDLER_MSGUPDATA = 10006;
	public static final int HANDLER_GIFT = 10007;
	public static final int HANDLER_DOWNLOAD = 10008;
	/**
	 * FRAGMENT_ codes carry on the same counter, 10009 to 10012, right after the HANDLER_ codes
	 * above.
	 */
	public static final int FRAGMENT_HOMEPAGE = 10009;
	public static final int FRAGMENT_MSG = 10010;
	public static final int FRAGMENT_GIFT = 10011;
	public static final int FRAGMENT_DOWNLOAD = 10012;
	public static final int HANDLER_GIFTPOP = 10013;
	public static final int HANDLER_AFTERGITGIFT = 10014;
	public static final int HANDLER_MSGUPDATAREFRESH = 10015;
	public static final int HANDLER_AFTERGETGIFTREFRESH = 10016;
	public static final int HANDLER_RUNONFOREGROUND = 10017;
	public static final int HANDLER_ATTACHLEAVEVIEW = 10018;
	public static final int HANDLER_POPSHOW_LEFT = 100023;
	public static final int HANDLER_POSITION_LEFT = 10013;
	public static final int HANDLER_POP_SHOW = 10020;
	public static final int HANDLER_FLOAT_SMALL = 10021;
	public static final int HANDLER_POSITION_RIGHT = 10022;
	public static final int HANDLER_FLOAT_MOVE = 10023;
	public static final int HANDLER_POPDISMISS = 10024;
	public static final int HANDLER_POP_HINT = 10025;
	public static final int HANDLER_FLOAT_CLICKDOWN = 10026;
	/**
	 * The float-menu codes take their own block, 10041 to 10047, next to the float-view codes
	 * 10021 to 10026 that they parallel.
	 */
	public static final int HANDLER_FLOATMENUPOSITION_RIGHT = 10041;
	public static final int HANDLER_FLOATMENUPOSITION_LEFT = 10042;
	public static final int HANDLER_FLOATMENUPOP_SHOW = 10043;
	public static final int HANDLER_FLOATMENUPOP_HINT = 10044;
	public static final int HANDLER_FLOATMENU_SMALL = 10045;
	public static final int HANDLER_FLOATMENU_MOVE = 10046;
	public static final int HANDLER_FLOATMENU_CLICKDOWN = 10047;
	public final static String ELTATOR_PATH = "/EltatorDownload/";  //下载文件路径
	public static String DOMAIN_INFO = "DOMAIN_INFO ";//存域名信息

	/**
	 * Visitor, normal account, Facebook and Google logins each get separate keys, so saving one
	 * login type's values does not overwrite another's. TapPlayControl.autoLogin writes the
	 * returned username and pwd under ELTATOR_ACCOUNT and ELTATOR_PASSWORD.
	 */
	public final static String ELTATOR_VISITOR_ACCOUNT = "eltator_visitor_account";
	public final static String ELTATOR_VISITOR_PASSWORD = "eltator_visitor_password";
	public final static String ELTATOR_ACCOUNT = "eltator_account";
	public final static String ELTATOR_PASSWORD = "eltator_password";
	public final static String ELTATOR_FACEBOOK_UID = "eltator_facebook_uid";
	public final static String ELTATOR_FACEBOOK_TOKEN = "eltator_facebook_token";
	public final static String ELTATOR_FACEBOOK_TOKENFBUS = "eltator_facebook_tokenfbus";
	public final static String ELTATOR_GOOGLE_UID = "eltator_google_uid";
	public final static String ELTATOR_GOOGLE_TOKEN = "eltator_google_token";
	public final static String ELTATOR_VISITOR_UID = "eltator_visitor_uid";
	public final static String ELTATOR_CALLBACK = "eltator_callback";
	/**
	 * The GAME_ constant names drop the prefix, but their string values still start with eltator_.
	 */
	public final static String GAME_RATE_SHENZHOUFU = "eltator_rate_shenzhoufu";
	public final static String GAME_RATE_JCARD = "eltator_rate_jcard";
	public final static String GAME_RATE_ALIPAY = "eltator_rate_alipay";
	public final static String GAME_NAME = "eltator_game_name";
	public final static String GAME_ID = "eltator_game_id";
	public final static String GAME_KEY = "eltator_game_key";
	public final static String GAME_COIN_NAME = "eltator_coin_name";
	public final static String GAME_COIN_EXCHANGE_RATE = "eltator_exchange_rate";
	public final static String ELTATOR_IS_AUTO_LOGIN = "eltator_is_auto_login";
	public final static String ELTATOR_IS_LOGIN_FIRST = "eltator_islogin_first"; //判断第一次登录
	public final static String ELTATOR_SYNORDER = "eltator_synorder"; //补单接口
	public final static String ELTATOR_LOGIN_TYPE = "eltator_type"; //登录方式
	public final static String ELTATOR_PHONE_BIND = "eltator_phone_bind";
	public final static String ELTATOR_IMAGE_LENGTH = "eltator_image_length"; //图片的长度
	public final static String ELTATOR_IS_RESTART_SWITCH = "eltator_is_restart_switch_account";
	public static final String ELTATOR_IS_REMEMBER_PASSWORD = "eltator_is_remember_password";
	public static final String ELTATOR_CHECKBOX_STUTE_TEMP = "eltator_checkbox_stute_temp";
	public static final String ELTATOR_CHECKBOX_STUTE_FINAL = "eltator_checkbox_stute_final";
	public static final String ELTATOR_LAST_POP_STUTE = "eltator_last_pop_stute";//浮窗的靠边状态
	public static final String ELTATOR_LAST_IMG_PATH = "eltator_last_img_path";  //图片的路径
	public static final String ELTATOR_FLOATVIEW_SHOW = "eltator_floatview_show";
	public static final String server_url = "https://msp.alipay.com/x.htm";//商户网站用来接收支付宝返回的通知消息的
	public final static String return_url = "http://pay.gamesdk.example/api_v2/sdk/rsync_alipay.php"; //我回调的地址

	/**
	 * These request codes come back through onActivityResult, a separate channel from Handler
	 * messages, so numbers shared with the message codes do not meet there.
	 */
	public static final int REQ_CODE_BUY = 10013;
	public static final int REQ_CODE_LOGIN = 10014;
	public static final int REQUEST_SIGN_IN_LOGIN = 10015;
	public static final int REQUEST_SIGN_IN_LOGIN_CODE = 10016;

	/**
	 * Lowercase store and channel names, meant for equals comparisons against channel strings.
	 */
	public static final String TP_INSTALL = "tp_install";
	public static final String HUAWEI = "huawei";
	public static final String GOOGLE = "google";
	public static final String ONESTORE = "onestore";
	public final static String SHARE_LIJI_HAOPING = "share_liji_haoping";
	public final static String OVERSSDK_UUID = "overssdk_uuid";
}
