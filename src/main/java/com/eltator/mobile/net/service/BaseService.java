/*
 * Holds the SDK's server endpoints as static strings and turns HTTP status codes into exceptions
 * for the HttpUtility request path. At class load, one test on the SDK subject picks either the TW
 * or the QH set of base, log and install-log domains. The endpoint fields are then built by
 * appending a path to COMMON_URL. initApi rebuilds those endpoints whenever COMMON_URL has been
 * reassigned. encryptUDID reads the UDID from ApplicationContext and first asks TwLoginControl to
 * initialise when it is empty.
 */
package com.eltator.mobile.net.service;

import android.text.TextUtils;

import com.eltator.mobile.TwLoginControl;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.net.context.ApplicationContext;
import com.eltator.mobile.net.exception.NetworkException;
import com.eltator.mobile.net.exception.TimeoutException;
import com.eltator.mobile.net.net.HttpCallResult;
import com.eltator.mobile.net.net.HttpUtility;
import com.eltator.mobile.utils.UtilCom;

import java.net.HttpURLConnection;

/**
 * http服务类基类
 */
public class BaseService extends HttpUtility {

    //服务政策
    public static final String SERVICE_POLICY_URL = "http://www.vendor-four.example/policy/145337.html";
    //用户协议
    public static final String USER_PROTOCOL_URL = "http://www.vendor-four.example/policy/145338.html";

    /**
     * 地址类型
     */
    public static final String URLTYPE_HIHI = "TYPE_HIHI";
    /**
     * setUrlType stores any string given to it into URLTYPE without checking it against these
     * constants, and URLTYPE starts as an empty string.
     */
    public static final String URLTYPE_SHENHE = "TYPE_SHENHE";
    public static final String URLTYPE_TPLAY = "TYPE_TPLAY";
    public static String URLTYPE = "";
    /**
     * Each of these three alternative hosts ends with a slash, unlike COMMON_URL, whose endpoint
     * paths supply their own leading slash.
     */
    public static String[] backHost = {
            "https://sdkapi-cdn.vendor-three.example/",
            "https://sdkapi-cdn.vendor-five.example/",
            "https://sdkapi-cdn.vendor-six.example/"};

    /**
     * These six fields are non-final, so they can be reassigned; the selection expressions below
     * read them only once, during static initialisation.
     */
    public static String QH_COMMON_URL = "https://sdkapi-cdn.vendor-one.example";
    public static String QH_COMMON_LOG_URL = "https://logs.vendor-one.example/t-sdk";
    public static String QH_GOOGLE_INSTALL_LOG_URL = "https://logs.vendor-one.example/t-referrer";
    public static String TW_COMMON_URL = "https://ov.vendor-two.example";
    public static String TW_COMMON_LOG_URL = "https://logs.vendor-three.example/t-sdk";
    public static String TW_GOOGLE_INSTALL_LOG_URL = "https://logs.vendor-three.example/t-referrer";
    /**
     * 基础域名，按SDK主体选择
     */
    public static String COMMON_URL = (TwPlatform.TW_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject()) || TwPlatform.TW_DHC_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject()) || TwPlatform.TW_DHP_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject())) ? TW_COMMON_URL : QH_COMMON_URL;
    /**
     * 日志域名，按SDK主体选择
     */
    public static String SDK_NEW_LOG = (TwPlatform.TW_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject()) || TwPlatform.TW_DHC_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject()) || TwPlatform.TW_DHP_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject())) ? TW_COMMON_LOG_URL : QH_COMMON_LOG_URL;
    /**
     * The same three-way subject test as COMMON_URL and SDK_NEW_LOG: any of TW_SUBJECT,
     * TW_DHC_SUBJECT or TW_DHP_SUBJECT selects the TW domain, and every other subject gets the QH
     * one. The test calls TwPlatform.getInstance() while BaseService is being initialised, so the
     * subject must be set before this class is first touched. A later change of subject does not
     * alter these values unless they are assigned again.
     */
    public static String GOOGLE_INSTALL_LOG = (TwPlatform.TW_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject()) || TwPlatform.TW_DHC_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject()) || TwPlatform.TW_DHP_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject())) ? TW_GOOGLE_INSTALL_LOG_URL : QH_GOOGLE_INSTALL_LOG_URL;

    /**
     * h5域名
     */
    public static String H5_DOMAIN_URL = "https://sdkapi-cdn.vendor-one.example/h5/index/run?";
    /**
     * Static initialisers run in textual order, so COMMON_URL is already chosen here.
     * H5_DOMAIN_URL above is a fixed literal and does not follow the subject. Both H5 URLs end in
     * '?' so that a query string can be appended directly.
     */
    public static String H5_PAY_WEB_URL = COMMON_URL + "/pay_web/index/other?";
    /**
     * 支付渠道货查询订单信息
     */
    public static String PAY_STATUE = BaseService.COMMON_URL + "/pay/state/index";
    /**
     * 发送AppsflyerData数据
     */
    public static String APPSFLYER_DATA_LOG = BaseService.COMMON_URL + "/log/push/appsflyer";

    public static String CREAT_ORDER_URL = COMMON_URL + "/pay/order/create";
    //其他类型货支付
    public static String PAY_SELECT_URL = COMMON_URL + "/pay/other/index";
    //google货
    public static String GOOGLE_PAY_URL = COMMON_URL + "/pay/notify/google";
    //huawei货
    public static String HUAWEI_PAY_URL = COMMON_URL + "/pay/notify/huawei";
    //onestore货
    public static String ONESTORE_PAY_URL = COMMON_URL + "/pay/notify/onestore";
    /**
     * 礼包中心
     */
    public static String GIFT_CENTER = COMMON_URL + "/gift/index/type-list";
    /**
     * 领取礼包
     */
    public static String GET_GIFT = COMMON_URL + "/gift/index/receive";
    /**
     * 领取记录
     */
    public static String GIFT_RECORD_LIST = COMMON_URL + "/gift/index/receive-list";

    /**
     * 初始化
     */
    public static String INIT_URL = COMMON_URL + "/user/init/index";
    /**
     * 注册
     */
    public static String REGISTER_URL = COMMON_URL + "/user/auth/register";
    /**
     * 快速注册
     */
    public static String FAST_REGISTER_URL = COMMON_URL + "/user/auth/fast-register";
    /**
     * 登陆
     */
    public static String USER_LOGIN_URL = COMMON_URL + "/user/auth/login";
    /**
     * 登出
     */
    public static String USER_LOGOUT_URL = COMMON_URL + "/user/auth/logout";
    /**
     * 第三方登陆
     */
    public static String THIRD_LOGIN_URL = COMMON_URL + "/user/auth/ext-login";
    /**
     * 用户个人信息
     */
    public static String USER_INFO_URL = COMMON_URL + "/user/info/index";
    /**
     * 修改帐号
     */
    public static String UPDATE_ACCOUNT_URL = COMMON_URL + "/user/info/update-account";
    /**
     * 修改密码
     */
    public static String UPDATE_PWD_URL = COMMON_URL + "/user/info/update-password";
    /**
     * 绑定手机号码-码
     */
    public static String BINDPHONE_CODE_URL = COMMON_URL + "/user/info/bind-phone-code";
    /**
     * 绑定手机号码
     */
    public static String BIND_PHONE_URL = COMMON_URL + "/user/info/bind-phone";
    /**
     * 绑定郵箱码
     */
    public static String BIND_EMAIL_CODE_URL = COMMON_URL + "/user/info/bind-email-code";
    /**
     * 绑定郵箱
     */
    public static String BIND_EMAIL_URL = COMMON_URL + "/user/info/bind-email";
    /**
     * 解绑定手机--》解绑码
     */
    public static String UNBIND_PHONE_CODE_URL = COMMON_URL + "/user/info/unbind-phone-code";
    /**
     * 解绑定手机--》解绑手机号码
     */
    public static String UNBIND_PHONE_URL = COMMON_URL + "/user/info/unbind-phone";
    /**
     * 解绑定郵箱--》解绑邮箱码
     */
    public static String UNBIND_EMAIL_CODE_URL = COMMON_URL + "/user/info/unbind-email-code";
    /**
     * 解绑定郵箱--》解绑邮箱
     */
    public static String UNBIND_EMAIL_URL = COMMON_URL + "/user/info/unbind-email";
    /**
     * 找回密码-->解绑phone发送的码
     */
    public static String RESET_PHONE_CODE_URL = COMMON_URL + "/user/info/reset-phone-code";
    /**
     * 找回密码-->解绑phone比较码
     */
    public static String RESET_CHECK_PHONE_CODE_URL = COMMON_URL + "/user/info/reset-check-phone-code";

    /**
     * 找回密码-->发送邮件码
     */
    public static String RESET_EMAIL_CODE_URL = COMMON_URL + "/user/info/reset-email-code";
    /**
     * 找回密码-->比较邮件码
     */
    public static String RESET_CHECK_EMAIL_CODE = COMMON_URL + "/user/info/reset-check-email-code";

    /**
     * 找回密码-->重置密码
     */
    public static String RESET_PWD = COMMON_URL + "/user/info/reset-password";
    /**
     * 用户问题列表
     */
    public static String ISSUE_LIST = COMMON_URL + "/client/issue/list";

    /**
     * 问题反馈
     */
    public static String ISSUE_ADD = COMMON_URL + "/client/issue/add";
    /**
     * 问题评价
     */
    public static String ISSUE_DEAL = COMMON_URL + "/client/issue/deal";
    /**
     * 问题回复
     */
    public static String ISSUE_RESPONSE_LIST = COMMON_URL + "/client/issue/response-list";
    /**
     * 已读回复
     */
    public static String ISSUE_RESPONSE = COMMON_URL + "/client/issue/response";
    /**
     * 问题类别
     */
    public static String ISSUE_TYPE_LIST = COMMON_URL + "/client/issue/type-list";
    /**
     * 客服邮箱
     */
    public static String SERVICE_EMAIL = COMMON_URL + "/client/help/email";
    /**
     * 第三方绑定更新登录
     */
    public static String THIRD_ACCOUNT_BIND_LOGIN = COMMON_URL + "/user/auth/ext-upgrade";

    /**
     * 升级提示
     */
    public static String UPGRADE_TIPS = COMMON_URL + "/user/info/upgrade-tips";

    /**
     * 红点提示
     */
    public static String UNREAD_MESSAGE = COMMON_URL + "/client/issue/unread";


    /**
     * Recomputes every COMMON_URL-derived endpoint from the current COMMON_URL value. It does not
     * recompute COMMON_URL, SDK_NEW_LOG or GOOGLE_INSTALL_LOG, so a caller must assign COMMON_URL
     * first. An endpoint added to the field list must also be added here, or it keeps the domain
     * from class load after a switch.
     */
    public static void initApi() {
        // The BaseService. qualifier names the same static field as the bare COMMON_URL used on
        // the other lines.
        PAY_STATUE = BaseService.COMMON_URL + "/pay/state/index";
        //发送AppsflyerData数据
        APPSFLYER_DATA_LOG = BaseService.COMMON_URL + "/log/push/appsflyer";
        // The payment endpoints are reassigned in a different order than they are declared; the
        // order does not matter, because each line only reads COMMON_URL.
        CREAT_ORDER_URL = COMMON_URL + "/pay/order/create";
        //其他类型货支付
        PAY_SELECT_URL = COMMON_URL + "/pay/other/index";
        //google货
        GOOGLE_PAY_URL = COMMON_URL + "/pay/notify/google";
        //onestore货
        ONESTORE_PAY_URL = COMMON_URL + "/pay/notify/onestore";
        //huawei支付
        HUAWEI_PAY_URL = COMMON_URL + "/pay/notify/huawei";
        /**
         * 礼包中心
         */
        GIFT_CENTER = COMMON_URL + "/gift/index/type-list";
        /**
         * 领取礼包
         */
        GET_GIFT = COMMON_URL + "/gift/index/receive";
        /**
         * 领取记录
         */
        GIFT_RECORD_LIST = COMMON_URL + "/gift/index/receive-list";

        /**
         * 初始化
         */
        INIT_URL = COMMON_URL + "/user/init/index";
        /**
         * 注册
         */
        REGISTER_URL = COMMON_URL + "/user/auth/register";
        /**
         * 快速注册
         */
        FAST_REGISTER_URL = COMMON_URL + "/user/auth/fast-register";
        /**
         * 登陆
         */
        USER_LOGIN_URL = COMMON_URL + "/user/auth/login";
        /**
         * 登出
         */
        USER_LOGOUT_URL = COMMON_URL + "/user/auth/logout";
        /**
         * 第三方登陆
         */
        THIRD_LOGIN_URL = COMMON_URL + "/user/auth/ext-login";
        /**
         * 用户个人信息
         */
        USER_INFO_URL = COMMON_URL + "/user/info/index";
        /**
         * 修改帐号
         */
        UPDATE_ACCOUNT_URL = COMMON_URL + "/user/info/update-account";
        /**
         * 修改密码
         */
        UPDATE_PWD_URL = COMMON_URL + "/user/info/update-password";
        /**
         * 绑定手机号码-码
         */
        BINDPHONE_CODE_URL = COMMON_URL + "/user/info/bind-phone-code";
        /**
         * 绑定手机号码
         */
        BIND_PHONE_URL = COMMON_URL + "/user/info/bind-phone";
        /**
         * 绑定郵箱码
         */
        BIND_EMAIL_CODE_URL = COMMON_URL + "/user/info/bind-email-code";
        /**
         * 绑定郵箱
         */
        BIND_EMAIL_URL = COMMON_URL + "/user/info/bind-email";
        /**
         * 解绑定手机--》解绑码
         */
        UNBIND_PHONE_CODE_URL = COMMON_URL + "/user/info/unbind-phone-code";
        /**
         * 解绑定手机--》解绑手机号码
         */
        UNBIND_PHONE_URL = COMMON_URL + "/user/info/unbind-phone";
        /**
         * 解绑定郵箱--》解绑邮箱码
         */
        UNBIND_EMAIL_CODE_URL = COMMON_URL + "/user/info/unbind-email-code";
        /**
         * 解绑定郵箱--》解绑邮箱
         */
        UNBIND_EMAIL_URL = COMMON_URL + "/user/info/unbind-email";
        /**
         * 找回密码-->解绑phone发送的码
         */
        RESET_PHONE_CODE_URL = COMMON_URL + "/user/info/reset-phone-code";
        /**
         * 找回密码-->解绑phone比较码
         */
        RESET_CHECK_PHONE_CODE_URL = COMMON_URL + "/user/info/reset-check-phone-code";

        /**
         * 找回密码-->发送邮件码
         */
        RESET_EMAIL_CODE_URL = COMMON_URL + "/user/info/reset-email-code";
        /**
         * 找回密码-->比较邮件码
         */
        RESET_CHECK_EMAIL_CODE = COMMON_URL + "/user/info/reset-check-email-code";

        /**
         * 找回密码-->重置密码
         */
        RESET_PWD = COMMON_URL + "/user/info/reset-password";
        /**
         * 用户问题列表
         */
        ISSUE_LIST = COMMON_URL + "/client/issue/list";

        /**
         * 问题反馈
         */
        ISSUE_ADD = COMMON_URL + "/client/issue/add";
        /**
         * 问题评价
         */
        ISSUE_DEAL = COMMON_URL + "/client/issue/deal";
        /**
         * 问题回复
         */
        ISSUE_RESPONSE_LIST = COMMON_URL + "/client/issue/response-list";
        /**
         * 已读回复
         */
        ISSUE_RESPONSE = COMMON_URL + "/client/issue/response";
        /**
         * 问题类别
         */
        ISSUE_TYPE_LIST = COMMON_URL + "/client/issue/type-list";
        /**
         * 客服邮箱
         */
        SERVICE_EMAIL = COMMON_URL + "/client/help/email";
        /**
         * 第三方绑定更新登录
         */
        THIRD_ACCOUNT_BIND_LOGIN = COMMON_URL + "/user/auth/ext-upgrade";
        /**
         * 升级提示
         */
        UPGRADE_TIPS = COMMON_URL + "/user/info/upgrade-tips";
        /**
         * 红点提示
         */
        UNREAD_MESSAGE = COMMON_URL + "/client/issue/unread";
        //h5域名
        H5_DOMAIN_URL = "https://sdkapi-cdn.vendor-one.example/h5/index/run?";
        // Last assignment; H5_DOMAIN_URL just above is reset to its fixed literal rather than
        // derived from COMMON_URL.
        H5_PAY_WEB_URL = COMMON_URL + "/pay_web/index/other?";
    }

    /**
     * Overwrites the shared static URLTYPE for every user of this class.
     */
    public static void setUrlType(String urlType) {
        URLTYPE = urlType;
    }

    /**
     * 获取UDID，为空时先初始化登录控制
     *
     * @return UDID
     */
    public static String encryptUDID() {
        // TextUtils.isEmpty treats both null and "" as missing, so either one triggers the
        // login-control initialisation.
        if (TextUtils.isEmpty(ApplicationContext.shareContext().UDID)) {
            // Both getInfo() and its activity must be non-null; otherwise initialisation is
            // skipped and the missing UDID is returned unchanged.
            if (UtilCom.getInfo() != null && UtilCom.getInfo().getActivity() != null)
                TwLoginControl.getInstance().init(UtilCom.getInfo().getActivity());
        }
        // The UDID is read again after init, in case init filled it in, but the result is not
        // checked. The value returned can therefore still be null or empty.
        return ApplicationContext.shareContext().UDID;
    }


    /**
     * Maps a finished HttpCallResult to an outcome. Status 200 returns normally, status 408 raises
     * TimeoutException, and every other status raises NetworkException carrying the status and
     * body. For example, state 500 with body "x" gives the message "服务器异常::500|0result:x".
     */
    @Override
    protected void transformsException(HttpCallResult result) throws Exception {
        // The empty branch is the success case: no exception is thrown for HTTP 200.
        if (result.state == HttpURLConnection.HTTP_OK) {

        } else if (result.state == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            // This covers only a 408 status returned by the server.
            throw new TimeoutException();
        } else {
            throw new NetworkException("服务器异常::" + result.state + "|0result:" + result.result);
        }
    }
}
