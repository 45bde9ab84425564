/*
 * Builds and sends the SDK's account, binding, gift, payment-order, login and logging requests
 * through one shared instance. Each request method fills an HttpParamsCommon with base fields plus
 * its own values, passes it through signErrorParams, and sends it via TwHttpUtils to a BaseService
 * or caller-given URL. Replies are handled in an anonymous CommomCallBack. A non-null response
 * body goes to the caller's HttpRequestCallBack, and most methods also close the dialog held by
 * TwControlCenter on both success and failure. On a sign error the handler re-sends with the same
 * arguments, so the request passes through signErrorParams again and can pick up the static
 * signErrorTime. doRequestCommon also switches the base domain and retries init when init fails
 * with error 10011, counting attempts in checkCount.
 */
package com.eltator.mobile;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.eltator.mobile.base.CommonFunctionUtils;
import com.eltator.mobile.custom.CommonTipDialog;
import com.eltator.mobile.haiwai.AppsFlyerControl;
import com.eltator.mobile.haiwai.GooglePlayControl;
import com.eltator.mobile.haiwai.TwCallBack;
import com.eltator.mobile.net.http.CommomCallBack;
import com.eltator.mobile.net.http.TwHttpRequest;
import com.eltator.mobile.net.http.TwHttpUtils;
import com.eltator.mobile.net.model.TwPayParams;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.net.utilss.MD5;
import com.eltator.mobile.net.utilss.TWEncryptUtils;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.TwSPUtils;
import com.eltator.mobile.utils.UtilCom;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @ description 网络请求功能入口
 */
public class TwHttpRequestCenter {
    /**
     * Single shared instance, created by getInstance and reused afterwards, so per-instance state
     * such as checkCount is seen by every caller.
     */
    private static TwHttpRequestCenter instance;
    /**
     * Timestamp for re-signing; signErrorParams uses it when it is positive and then resets it to
     * 0, so one stored value affects at most one parameter set.
     */
    public static long signErrorTime;
    //域名检测次数，用于容灾
    private int checkCount = 0;

    /**
     * Creates the instance on the first call only; every later call returns that same object.
     */
    public static TwHttpRequestCenter getInstance() {
        if (instance == null) {
            instance = new TwHttpRequestCenter();
        }
        return instance;
    }



    /**
     * 游客升级
     * @param uname
     * @param pwd
     * @param uid
     * @param httpRequestCallBack
     */
    public void doAccountUpgrade(final String uname, final String pwd, final String uid, final HttpRequestCallBack httpRequestCallBack) {
        // Starts from the common base fields, then adds the account name, password and uid before
        // signing.
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();
        httpParamsCommon.addParam("uname", uname);
        httpParamsCommon.addParam("pwd", pwd);
        httpParamsCommon.addParam("uid", uid);
        // Called after every field is added and just before sending, so a pending signErrorTime is
        // applied to the complete parameter set and then cleared.
        signErrorParams(httpParamsCommon);
        // Posts to UPDATE_ACCOUNT_URL; the builder turns the parameter map into a request, and
        // execute hands the reply to the anonymous callback below.
        TwHttpUtils.getInstance().post().url(BaseService.UPDATE_ACCOUNT_URL).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
            @Override
            public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                // The base handler runs first; only a non-null body is forwarded, and the dialog
                // is closed whether or not anything was forwarded.
                super.onSucceed(code, url, twRequest);
                if (code != null) {
                    httpRequestCallBack.httpRequestCallBackListener(code);
                }
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSignError(long currentTimeMillis) {
                // Re-sends by calling this method again with the same arguments, which rebuilds
                // the parameters and passes them through signErrorParams; nothing here limits how
                // many times this can repeat.
                doAccountUpgrade(uname, pwd, uid, httpRequestCallBack);
            }

            @Override
            public void onFailure(int errorcode, String msg) {
                // Failure details go only to the base handler; the caller's callback is not
                // invoked, so on failure the caller sees just the dialog closing.
                super.onFailure(errorcode, msg);
                TwControlCenter.getInstance().cancelDialog();
            }
        });
    }

    /**
     * 绑定邮箱
     * @param pwd
     * @param httpRequestCallBack
     */

    public void doBindEmail(final String pwd, final HttpRequestCallBack httpRequestCallBack) {
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();
        // The verification code, passed in as pwd, is sent under the key code.
        httpParamsCommon.addParam("code", pwd);
        signErrorParams(httpParamsCommon);
        TwHttpUtils.getInstance().post().url(BaseService.BIND_EMAIL_URL).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
            @Override
            public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                super.onSucceed(code, url, twRequest);
                Log.v("doBindEmail", code);
                if (code != null) {
                    httpRequestCallBack.httpRequestCallBackListener(code);
                }
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSignError(long currentTimeMillis) {
                // The retry rebuilds the whole request from the captured code and callback.
                doBindEmail(pwd, httpRequestCallBack);
            }

            @Override
            public void onFailure(int errorcode, String msg) {
                super.onFailure(errorcode, msg);
                TwControlCenter.getInstance().cancelDialog();
            }
        });
    }
    /**
     * 获取绑定邮箱验证码
     * @param username
     * @param mail
     * @param httpRequestCallBack
     */

    public void doBindEmailCode(final String username, final String mail, final HttpRequestCallBack httpRequestCallBack) {
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();
        // The user name and target mail address are added after the common fields so the server
        // knows where to send the code.
        httpParamsCommon.addParam("uname", username);
        httpParamsCommon.addParam("mail", mail);
        signErrorParams(httpParamsCommon);
        TwHttpUtils.getInstance().post().url(BaseService.BIND_EMAIL_CODE_URL).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
            @Override
            public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                super.onSucceed(code, url, twRequest);
                Log.v("doBindEmailCode", code);
                if (code != null) {
                    httpRequestCallBack.httpRequestCallBackListener(code);
                }
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSignError(long currentTimeMillis) {
                doBindEmailCode(username, mail, httpRequestCallBack);
            }

            @Override
            public void onFailure(int errorcode, String msg) {
                super.onFailure(errorcode, msg);
                TwControlCenter.getInstance().cancelDialog();
            }
        });
    }

    /**
     * 绑定手机
     * @param pwd
     * @param httpRequestCallBack
     */

    public void doBindMobile(final String pwd, final HttpRequestCallBack httpRequestCallBack) {
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();
        // Same flow as doBindEmail but posted to BIND_PHONE_URL; pwd again carries the code under
        // the key code.
        httpParamsCommon.addParam("code", pwd);
        signErrorParams(httpParamsCommon);
        TwHttpUtils.getInstance().post().url(BaseService.BIND_PHONE_URL).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
            @Override
            public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                super.onSucceed(code, url, twRequest);
                Log.v("doBindMobile", code);
                if (code != null) {
                    httpRequestCallBack.httpRequestCallBackListener(code);
                }
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSignError(long currentTimeMillis) {
                doBindMobile(pwd, httpRequestCallBack);
            }

            @Override
            public void onFailure(int errorcode, String msg) {
                super.onFailure(errorcode, msg);
                TwControlCenter.getInstance().cancelDialog();
            }
        });
    }
    /**
     * 获取绑定手机验证码
     * @param username
     * @param phone
     * @param country
     * @param httpRequestCallBack
     */

    public void doBindMobileCode(final String username, final String phone, final String country, final HttpRequestCallBack httpRequestCallBack) {
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();
        httpParamsCommon.addParam("uname", username);
        httpParamsCommon.addParam("phone", phone);
        // country is sent as a separate field next to phone, not joined into the number.
        httpParamsCommon.addParam("country", country);
        signErrorParams(httpParamsCommon);
        TwHttpUtils.getInstance().post().url(BaseService.BINDPHONE_CODE_URL).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
            @Override
            public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                super.onSucceed(code, url, twRequest);
                if (code != null) {
                    httpRequestCallBack.httpRequestCallBackListener(code);
                }
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSignError(long currentTimeMillis) {
                // The retry passes all three values again, so the same phone and country are
                // re-requested.
                doBindMobileCode(username, phone, country, httpRequestCallBack);
            }

            @Override
            public void onFailure(int errorcode, String msg) {
                super.onFailure(errorcode, msg);
                TwControlCenter.getInstance().cancelDialog();
            }
        });
    }

    /**
     * 修改密码
     * @param uname
     * @param pwd
     * @param newpwd
     * @param httpRequestCallBack
     */
    public void doChangePsdPwd(final String uname, final String pwd, final String newpwd, final HttpRequestCallBack httpRequestCallBack) {
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();
        // Current password, new password and user name go together in one request.
        httpParamsCommon.addParam("uname", uname);
        httpParamsCommon.addParam("pwd", pwd);
        httpParamsCommon.addParam("newpwd", newpwd);
        signErrorParams(httpParamsCommon);
        TwHttpUtils.getInstance().post().url(BaseService.UPDATE_PWD_URL).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
            @Override
            public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                super.onSucceed(code, url, twRequest);
                Log.v("doChangePsdPwd", code);
                if (code != null) {
                    httpRequestCallBack.httpRequestCallBackListener(code);
                }
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSignError(long currentTimeMillis) {
                doChangePsdPwd(uname, pwd, newpwd, httpRequestCallBack);
            }

            @Override
            public void onFailure(int errorcode, String msg) {
                super.onFailure(errorcode, msg);
                TwControlCenter.getInstance().cancelDialog();
            }
        });
    }


    /**
     * 获取充值平台标识
     * @param httpRequestCallBack
     */

    public void doChargePlatformFlag(final HttpRequestCallBack httpRequestCallBack) {
        // Seconds since the epoch, used both inside the signature and as the time field so the two
        // match.
        long times = System.currentTimeMillis() / 1000;
        // The signature input is appId, seconds and the platform value 3 joined with no
        // separators; for example appId A1 at 500 seconds gives A15003, which is then MD5-hashed.
        String sign = TwBaseInfo.gAppId + times + "" + "3";
        String md5sign = MD5.getMD5String(sign);
        // No createCommonParams call is made here, so only the fields added below are sent.
        HttpParamsCommon common = new HttpParamsCommon();
        common.addParam("sign", md5sign);
        common.addParam("appid", TwBaseInfo.gAppId);
        common.addParam("platform", "" + 3);
        common.addParam("time", times + "");
        common.addParam("uname", TwUserInfo.getInstance().getUserName());
        common.addParam("agent_id", CommonFunctionUtils.getAgentId());
        common.addParam("site_id", CommonFunctionUtils.getPlaceId());
        // mExtraData is dereferenced with no null check and there is no surrounding try, so role
        // data has to be set before this call.
        common.addParam("level", TwPlatform.getInstance().mExtraData.getRoleLevel() + "");
        signErrorParams(common);
        TwHttpUtils.getInstance().post().url(BaseService.PAY_STATUE).addMapParams(common.getParams()).build().execute(new CommomCallBack() {
                    @Override
                    public void onFailure(int errorcode, String msg) {
                        super.onFailure(errorcode, msg);
                        // Marks order fetching as finished, shows the network error, and passes
                        // -62 to the registered listener if one exists.
                        TwPlatform.GETORDER_STATU = TwPlatform.GETORDER_END;
                        TwControlCenter.getInstance().toastNewWork(errorcode, msg);
                        if (TwCallBack.getInstance().getCallBackListener()!=null) {
                            TwCallBack.getInstance().getCallBackListener().onPayResult(-62);
                        }
                    }

                    @Override
                    public void onSignError(long currentTimeMillis) {
                        doChargePlatformFlag(httpRequestCallBack);
                    }

                    @Override
                    public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                        // Success neither closes the dialog nor changes GETORDER_STATU; the
                        // caller's callback decides what follows from the body.
                        super.onSucceed(code, url, twRequest);
                        if (code != null){
                            httpRequestCallBack.httpRequestCallBackListener(code);
                        }
                    }
                }
        );
    }

    /**
     * 一键注册
     * @param creat_account
     * @param httpRequestCallBack
     */
    public void doFastreg(String creat_account, final HttpRequestCallBack httpRequestCallBack) {
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        // Uses the registration base fields rather than the common ones, with creat_account added
        // on top.
        httpParamsCommon.createRegistParams();
        httpParamsCommon.addParam("creat_account", creat_account);
        signErrorParams(httpParamsCommon);
        TwHttpUtils.getInstance().post().url(BaseService.FAST_REGISTER_URL).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {

            @Override
            public void onFailure(int errorcode, String msg) {
                super.onFailure(errorcode, msg);
                // isLoginError records the latest outcome: true on failure here and false on a
                // non-null success below.
                TwBaseInfo.isLoginError = true;
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                super.onSucceed(code, url, twRequest);
                Log.e("doRegister", code);
                if (code != null) {
                    TwBaseInfo.isLoginError = false;
                    httpRequestCallBack.httpRequestCallBackListener(code);
                }
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSignError(long currentTimeMillis) {
                // creat_account is effectively final, so the anonymous callback can capture it for
                // the retry.
                doFastreg(creat_account, httpRequestCallBack);
            }
        });
    }

    /**
     * 根据用户名获取邮箱
     * @param uname
     * @param httpRequestCallBack
     */

    public void doForgetPwAccount(String uname, final HttpRequestCallBack httpRequestCallBack) {
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();
        httpParamsCommon.addParam("uname", uname);
        signErrorParams(httpParamsCommon);
        // Posts to USER_INFO_URL, the same endpoint requestUserInfo uses, with only the user name
        // added.
        TwHttpUtils.getInstance().post().url(BaseService.USER_INFO_URL).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
            @Override
            public void onFailure(int errorcode, String msg) {
                super.onFailure(errorcode, msg);
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                super.onSucceed(code, url, twRequest);
                Log.e("doRegister", code);
                if (code != null) {
                    httpRequestCallBack.httpRequestCallBackListener(code);
                }
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSignError(long currentTimeMillis) {
                doForgetPwAccount(uname, httpRequestCallBack);
            }
        });
    }
    /**
     * 重置邮箱密码
     * @param newpwd
     * @param httpRequestCallBack
     */

    public void doForgetPwMailReset(String newpwd, final HttpRequestCallBack httpRequestCallBack) {
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();
        // Only the new password is added beyond the common fields.
        httpParamsCommon.addParam("newpwd", newpwd);
        signErrorParams(httpParamsCommon);
        TwHttpUtils.getInstance().post().url(BaseService.RESET_PWD).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
            @Override
            public void onFailure(int errorcode, String msg) {
                super.onFailure(errorcode, msg);
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                super.onSucceed(code, url, twRequest);
                Log.e("doForgetPwMailReset", code);
                if (code != null) {
                    httpRequestCallBack.httpRequestCallBackListener(code);
                }
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSignError(long currentTimeMillis) {
                doForgetPwMailReset(newpwd, httpRequestCallBack);
            }
        });
    }
    /**
     * 获取订单号
     * @param payParams
     * @param httpRequestCallBack
     */
    public void doGetOrderId(final TwPayParams payParams, final HttpRequestCallBack httpRequestCallBack) {
        // cp_data and device_data are JSON strings built from payParams and device identifiers;
        // each comes back empty if building it fails.
        String cp_data = getCp_Data(payParams);
        String device_data = getDevice_Data(payParams);
        HttpParamsCommon pramas = new HttpParamsCommon();
        pramas.createCommonParams();
        pramas.addParam("lang", UtilCom.getSystemLang());
        pramas.addParam("username", TwUserInfo.getInstance().getUserName());
        pramas.addParam("uid", TwUserInfo.getInstance().getUid());
        pramas.addParam("appid", TwBaseInfo.gAppId);
        // os is sent as the text 3 here, while the gift requests send android.
        pramas.addParam("os", "3");
        pramas.addParam("channelid", payParams.getChannel());
        pramas.addParam("cp_data", cp_data);
        pramas.addParam("device_data", device_data);
        pramas.addParam("lang", UtilCom.getSystemLang());
        signErrorParams(pramas);
        TwHttpUtils.getInstance().post().url(BaseService.CREAT_ORDER_URL).addMapParams(pramas.getParams()).build().execute(new CommomCallBack() {
            @Override
            public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                super.onSucceed(code, url, twRequest);
                // The order-fetch status is set to finished before the body is forwarded, so it is
                // already finished when the caller's callback runs.
                TwPlatform.GETORDER_STATU = TwPlatform.GETORDER_END;
                if (code != null) {
                    httpRequestCallBack.httpRequestCallBackListener(code);
                }
            }

            @Override
            public void onFailure(int errorcode, String msg) {
                // The listener gets -62 before the base failure handling runs; no dialog is closed
                // on this path.
                if (TwCallBack.getInstance().getCallBackListener()!=null) {
                    TwCallBack.getInstance().getCallBackListener().onPayResult(-62);
                }
                TwPlatform.GETORDER_STATU = TwPlatform.GETORDER_END;
                super.onFailure(errorcode, msg);
            }

            @Override
            public void onSignError(long currentTimeMillis) {
                doGetOrderId(payParams, httpRequestCallBack);
            }
        });
    }

    /**
     * 礼包中心
     * @param httpRequestCallBack
     */
    public void doGiftCenter(final HttpRequestCallBack httpRequestCallBack) {
        // Building and sending sit inside a try that swallows any Throwable, so a failure while
        // building, such as a null mExtraData at the serverid line, means no request and no
        // callback.
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        try {
            httpParamsCommon.createCommonParams();
            // Always asks for the first page of ten entries; no argument selects another page.
            httpParamsCommon.addParam("page", "1");
            httpParamsCommon.addParam("pagesize", "10");
            httpParamsCommon.addParam("appid", TwBaseInfo.gAppId);
            httpParamsCommon.addParam("serverid", "" + TwPlatform.getInstance().mExtraData.getServerId());
            // A missing user name is still added under uname with a null value; what the map does
            // with null depends on addParam.
            if (TwUserInfo.getInstance().getUserName() != null) {
                httpParamsCommon.addParam("uname", TwUserInfo.getInstance().getUserName());
            } else {
                httpParamsCommon.addParam("uname", null);
            }

            // Role id and name fall back to empty strings when absent, so both keys are always
            // present.
            if (TwPlatform.getInstance().mExtraData != null && TwPlatform.getInstance().mExtraData.getRoleId() != null) {
                httpParamsCommon.addParam("role_id", TwPlatform.getInstance().mExtraData.getRoleId());
            } else {
                httpParamsCommon.addParam("role_id", "");
            }

            if (TwPlatform.getInstance().mExtraData != null && TwPlatform.getInstance().mExtraData.getRoleName() != null) {
                httpParamsCommon.addParam("role_name", TwPlatform.getInstance().mExtraData.getRoleName());
            } else {
                httpParamsCommon.addParam("role_name", "");
            }

            httpParamsCommon.addParam("os", "android");
            signErrorParams(httpParamsCommon);
            TwHttpUtils.getInstance().post().url(BaseService.GIFT_CENTER).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
                // Failures go only to the base handler; the caller is not called back and no
                // dialog is closed.
                @Override
                public void onFailure(int errorcode, String msg) {
                    super.onFailure(errorcode, msg);
                }

                @Override
                public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                    super.onSucceed(code, url, twRequest);
                    if (code != null) {
                        httpRequestCallBack.httpRequestCallBackListener(code);
                    }
                }

                @Override
                public void onSignError(long currentTimeMillis) {
                    doGiftCenter(httpRequestCallBack);
                }
            });
        } catch (Throwable e) {
        }

    }


    /**
     * 上传Google安装日志
     * @param httpParamsCommon
     * @param url
     * @param httpRequestCallBack
     */
    public void doGoogleInstallLog(final HttpParamsCommon httpParamsCommon, final String url, final HttpRequestCallBack httpRequestCallBack) {
        // The caller supplies the whole parameter set and URL; this method only re-signs them and
        // sends them as a GET.
        signErrorParams(httpParamsCommon);
        TwHttpUtils.getInstance().get().url(url).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
            @Override
            public void onFailure(int errorcode, String msg) {
                super.onFailure(errorcode, msg);
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                super.onSucceed(code, url, twRequest);
                if (code != null) {
                    httpRequestCallBack.httpRequestCallBackListener(code);
                }
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSignError(long currentTimeMillis) {
                // The sign-error retry is issued through doUploadSDKLog, which sends the same GET
                // with the same parameter object, URL and callback.
                doUploadSDKLog(httpParamsCommon, url, httpRequestCallBack);
            }
        });
    }
    /**
     * 问题反馈
     * @param httpParamsCommon
     * @param url
     * @param httpRequestCallBack
     */

    public void doHelp(final HttpParamsCommon httpParamsCommon, final String url, final HttpRequestCallBack httpRequestCallBack) {
        // Caller-built parameters are posted to the given URL; any Throwable while sending is
        // swallowed and the caller gets no callback.
        try {
            signErrorParams(httpParamsCommon);
            TwHttpUtils.getInstance().post().url(url).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
                @Override
                public void onFailure(int errorcode, String msg) {
                    super.onFailure(errorcode, msg);
                    TwControlCenter.getInstance().cancelDialog();
                }

                @Override
                public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                    super.onSucceed(code, url, twRequest);
                    if (code != null) {
                        httpRequestCallBack.httpRequestCallBackListener(code);
                    }
                    TwControlCenter.getInstance().cancelDialog();
                }

                @Override
                public void onSignError(long currentTimeMillis) {
                    // The retry reuses the caller's parameter object rather than rebuilding it, so
                    // re-signing is applied to that same instance.
                    doHelp(httpParamsCommon, url, httpRequestCallBack);
                }
            });
        } catch (Throwable e) {

        }
    }

    /**
     * 普通登录
     * @param username
     * @param psd
     * @param httpRequestCallBack
     */
    public void doLogin(final String username, final String psd, final HttpRequestCallBack httpRequestCallBack) {
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();
        httpParamsCommon.addParam("uname", username);
        // psd must be non-null because its length is read. A 32-character psd is sent with type 2
        // and any other length with type 1, for example an 8-character password gives type 1; pwd
        // itself is sent unchanged either way.
        if (psd.length() == 32) {
            httpParamsCommon.addParam("pwd", psd);
            httpParamsCommon.addParam("type", "" + 2);
        } else {
            httpParamsCommon.addParam("pwd", psd);
            httpParamsCommon.addParam("type", "" + 1);
        }
        // appid and the device model are added on top of the common fields.
        httpParamsCommon.addParam("appid", TwBaseInfo.gAppId);
        httpParamsCommon.addParam("model", UtilCom.getPhoneModel());
        signErrorParams(httpParamsCommon);
        TwHttpUtils.getInstance().post().url(BaseService.USER_LOGIN_URL).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
            @Override
            public void onFailure(int errorcode, String msg) {
                super.onFailure(errorcode, msg);
                // Same isLoginError handling as doFastreg, so the flag reflects whichever
                // login-style request finished last.
                TwBaseInfo.isLoginError = true;
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                super.onSucceed(code, url, twRequest);
                Log.e("doRegister", code);
                if (code != null) {
                    TwBaseInfo.isLoginError = false;
                    httpRequestCallBack.httpRequestCallBackListener(code);
                }
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSignError(long currentTimeMillis) {
                doLogin(username, psd, httpRequestCallBack);
            }
        });
    }
    /**
     * 获取历史账号
     */

    public void getHistoryAccount() {
    }
    /**
     * 注册
     * @param username
     * @param psd
     * @param againpsd
     * @param httpRequestCallBack
     */

    public void doRegister(final String username, final String psd, final String againpsd, final HttpRequestCallBack httpRequestCallBack) {
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        // Registration base fields again; againpsd is sent under the key type, not as a second
        // password field.
        httpParamsCommon.createRegistParams();
        httpParamsCommon.addParam("uname", username);
        httpParamsCommon.addParam("pwd", psd);
        httpParamsCommon.addParam("type", againpsd);
        signErrorParams(httpParamsCommon);
        TwHttpUtils.getInstance().post().url(BaseService.REGISTER_URL).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
            @Override
            public void onFailure(int errorcode, String msg) {
                super.onFailure(errorcode, msg);
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                super.onSucceed(code, url, twRequest);
                Log.e("doRegister", code);
                if (code != null) {
                    httpRequestCallBack.httpRequestCallBackListener(code);
                }
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSignError(long currentTimeMillis) {
                doRegister(username, psd, againpsd, httpRequestCallBack);
            }
        });
    }

    /**
     *
     * 普通的http接口
     * @param httpParamsCommon
     * @param url
     * @param httpRequestCallBack
     */
    public void doRequestCommon(final HttpParamsCommon httpParamsCommon, final String url, final HttpRequestCallBack httpRequestCallBack) {

        // General entry for caller-built requests; its failure handler branches on the target URL
        // to decide who is told and whether init is retried on another domain.
        signErrorParams(httpParamsCommon);
        TwHttpUtils.getInstance().post().url(url).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
            @Override
            public void onFailure(int errorcode, String msg) {
                //AppsFlyer数据上报失败时不做处理
                if (url.equals(BaseService.APPSFLYER_DATA_LOG)){
                    // AppsFlyer log failures return here, skipping the base failure handling and
                    // leaving the dialog open.
                    return;
                }
                super.onFailure(errorcode, msg);
                // For any of the three pay URLs, a failure reports -62 to the listener when one is
                // registered.
                if ((url.equals(BaseService.GOOGLE_PAY_URL) || url.equals(BaseService.ONESTORE_PAY_URL) || url.equals(BaseService.HUAWEI_PAY_URL)) && TwCallBack.getInstance().getCallBackListener() != null) {
                    TwCallBack.getInstance().getCallBackListener().onPayResult(-62);
                }
                // Every init failure first reports false through onInitResult, including the
                // failures that go on to retry on another domain.
                if (httpParamsCommon != null && BaseService.INIT_URL.equals(url)) {
                    TwCallBack.getInstance().onInitResult(false);
                    com.eltator.mobile.log.Log.d("eltator", "init ret  = " + errorcode);
                    if (errorcode == 10011) {//域名不对
                        try {
                            //切换域名，然后再次进行初始化
                            ArrayList<String> domainArrays = TwSPUtils.getDomainInfo(TwBaseInfo.gContext.getApplicationContext());
                            // Stored domains are used when gContext is set and the stored list has
                            // entries; otherwise backHost is used. gContext is dereferenced on the
                            // line above before this check, so a null context throws and ends in
                            // the catch.
                            if (TwBaseInfo.gContext != null && !domainArrays.isEmpty()) {
                                // checkCount picks the next candidate. With two stored domains,
                                // the first 10011 uses index 0 and the count becomes 1, the second
                                // uses index 1 and the count becomes 2, and the third finds 2 not
                                // below 2, sends nothing and the count becomes 3.
                                if (checkCount < domainArrays.size()) {
                                    BaseService.COMMON_URL = domainArrays.get(checkCount);
                                    // initApi runs after COMMON_URL changes and before the retry,
                                    // and the retry reads BaseService.INIT_URL afresh rather than
                                    // reusing url.
                                    BaseService.initApi();
                                    doRequestCommon(httpParamsCommon, BaseService.INIT_URL, httpRequestCallBack);
                                }
                            } else {
                                if (checkCount < BaseService.backHost.length) {
                                    BaseService.COMMON_URL = BaseService.backHost[checkCount];
                                    BaseService.initApi();
                                    doRequestCommon(httpParamsCommon, BaseService.INIT_URL, httpRequestCallBack);
                                }
                            }
                            // The counter grows after every 10011 init failure, whether or not a
                            // retry was sent; only a successful init brings it back to 0.
                            checkCount++;
                        } catch (Exception e) {
                            // Any exception during the switch is logged with the URL; if it
                            // happens before the increment, checkCount stays unchanged.
                            com.eltator.mobile.log.Log.d("eltator", e.getMessage() + "-- url=" + url);
                        }
                    }
                }
                // Reached for every failure except the AppsFlyer case, including init failures
                // that started a retry.
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                // The url here is the one reported by the HTTP layer and shadows the method
                // argument; checkCount resets only when a body arrived and this url equals the
                // current INIT_URL.
                super.onSucceed(code, url, twRequest);
                if (code != null) {
                    httpRequestCallBack.httpRequestCallBackListener(code);
                    if (BaseService.INIT_URL.equals(url)) {
                        checkCount = 0;
                    }
                }
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSignError(long currentTimeMillis) {
                // The retry reuses the same parameter object, which signErrorParams re-signs on
                // entry.
                doRequestCommon(httpParamsCommon, url, httpRequestCallBack);
            }
        });
    }


    /**
     * 第三方登录
     */
    public void doThirdLogin(final String result, final String channelID, final HttpRequestCallBack httpRequestCallBack) {
        // Milliseconds are read once and divided down to seconds for the time field.
        long createTime = System.currentTimeMillis();
        long time = createTime / 1000;
        String appId = TwBaseInfo.gAppId;
        String lang = UtilCom.getSystemLang();
        String model = UtilCom.getPhoneModel();


        String imei = UtilCom.getIMEI();
        // Missing identifiers (IMEI here, then GAID and OAID) become empty strings so their keys
        // are still sent with a value.
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }

        String gaid = UtilCom.getGaid();
        if (TextUtils.isEmpty(gaid)) {
            gaid = "";
        }

        String oaid = UtilCom.getOaid();
        if (TextUtils.isEmpty(oaid)) {
            oaid = "";
        }

        // uuid and mac both come from getOnlyDevice, and mnos and systemversion both from
        // getOSVersion, so each pair sends the same value.
        String uuid = UtilCom.getOnlyDevice();
        String aid = UtilCom.getOnlyDevice();
        String devicebrand = UtilCom.getPhoneMANUFACTURER();
        String mobile_nos = UtilCom.getOSVersion();
        String systemversion = UtilCom.getOSVersion();
        String os = "android";
        String sdkVersionCode = TwBaseInfo.gsdkVersion;
        String track_appsflyer = AppsFlyerControl.getInstance().getTrack_appsflyerId();
        // The signature input joins labelled fields with no separators and appends the app key;
        // appid A1, channel 7, extension E and key K give appid=A1channelid=7extension=EK, which
        // is MD5-hashed and lowercased.
        String sign = "appid=" + appId + "channelid=" + channelID + "extension=" + result + TwBaseInfo.gAppKey;
        sign = TWEncryptUtils.md5(sign).toLowerCase();
        // No createCommonParams call here: every field this endpoint receives is added explicitly
        // below.
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.addParam("time", "" + time);
        httpParamsCommon.addParam("os", os);
        httpParamsCommon.addParam("appid", appId);
        httpParamsCommon.addParam("channelid", channelID);
        httpParamsCommon.addParam("extension", result);
        httpParamsCommon.addParam("sign", sign);
        httpParamsCommon.addParam("model", model);
        httpParamsCommon.addParam("imei", imei);

        httpParamsCommon.addParam("gid", gaid);

        httpParamsCommon.addParam("oaid", oaid);
        httpParamsCommon.addParam("uuid", uuid);
        httpParamsCommon.addParam("mac", aid);
        httpParamsCommon.addParam("devicebrand", devicebrand);
        httpParamsCommon.addParam("systemversion", systemversion);
        httpParamsCommon.addParam("mnos", mobile_nos);
        httpParamsCommon.addParam("sdk_version_code", sdkVersionCode);
        httpParamsCommon.addParam("track_appsflyer", track_appsflyer);//appsflyerid
        httpParamsCommon.addParam("lang", lang);
        httpParamsCommon.addParam("creat_account", TwBaseInfo.createAccount);
        // uid and uname are added only when non-empty, so with no current user neither key is
        // sent.
        if (!TextUtils.isEmpty(TwUserInfo.getInstance().getUid())) {
            httpParamsCommon.addParam("uid", TwUserInfo.getInstance().getUid());
        }
        if (!TextUtils.isEmpty(TwUserInfo.getInstance().getUserName())) {
            httpParamsCommon.addParam("uname", TwUserInfo.getInstance().getUserName());
        }
        String loginUrl;
        // createAccount equal to the text 1 selects THIRD_LOGIN_URL; any other value, including
        // null, selects the bind-login URL.
        if ("1".equals(TwBaseInfo.createAccount)) {
            loginUrl = BaseService.THIRD_LOGIN_URL;
        } else {
            loginUrl = BaseService.THIRD_ACCOUNT_BIND_LOGIN;
        }
        signErrorParams(httpParamsCommon);
        TwHttpUtils.getInstance().post().url(loginUrl).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {

            @Override
            public void onFailure(int errorcode, String msg) {
                // The flag is set before the base failure handling, and the listener then receives
                // a null login result; neither this path nor success closes a dialog.
                TwBaseInfo.isLoginError = true;
                super.onFailure(errorcode, msg);
                if (TwCallBack.getInstance().getCallBackListener()!=null){
                    TwCallBack.getInstance().getCallBackListener().onLoginResult(null);
                }
            }

            @Override
            public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                super.onSucceed(code, url, twRequest);
                Log.e("doFacebooikLogin", code);
                if (code != null) {
                    TwBaseInfo.isLoginError = false;
                    httpRequestCallBack.httpRequestCallBackListener(code);

                }
            }

            @Override
            public void onSignError(long currentTimeMillis) {
                // Calling this method again rebuilds everything, including a fresh time and
                // signature.
                doThirdLogin(result, channelID, httpRequestCallBack);
            }
        });
    }
    /**
     * 上传日志
     * @param httpParamsCommon
     * @param url
     * @param httpRequestCallBack
     */
    public void doUploadSDKLog(final HttpParamsCommon httpParamsCommon, final String url, final HttpRequestCallBack httpRequestCallBack) {
        // Sends caller-built parameters as a GET; the sign-error handler calls this method again
        // with the same object, URL and callback.
        signErrorParams(httpParamsCommon);
        TwHttpUtils.getInstance().get().url(url).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
            @Override
            public void onFailure(int errorcode, String msg) {
                super.onFailure(errorcode, msg);
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                super.onSucceed(code, url, twRequest);
                if (code != null) {
                    httpRequestCallBack.httpRequestCallBackListener(code);
                }
                TwControlCenter.getInstance().cancelDialog();
            }

            @Override
            public void onSignError(long currentTimeMillis) {
                doUploadSDKLog(httpParamsCommon, url, httpRequestCallBack);
            }
        });
    }

    /**
     * 获取礼包
     * @param id
     * @param httpRequestCallBack
     */

    public void dogetGiftItem(final String id, final HttpRequestCallBack httpRequestCallBack) {
        // Same guarded build as doGiftCenter, but it adds the requested type_id and the system
        // language instead of paging fields.
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        try {
            httpParamsCommon.createCommonParams();
            httpParamsCommon.addParam("type_id", id);
            httpParamsCommon.addParam("appid", TwBaseInfo.gAppId);
            // As in doGiftCenter, a null mExtraData throws here and the catch below drops the
            // request without any callback.
            httpParamsCommon.addParam("serverid", "" + TwPlatform.getInstance().mExtraData.getServerId());
            if (TwUserInfo.getInstance().getUserName() != null) {
                httpParamsCommon.addParam("uname", TwUserInfo.getInstance().getUserName());
            } else {
                httpParamsCommon.addParam("uname", null);
            }

            if (TwPlatform.getInstance().mExtraData != null && TwPlatform.getInstance().mExtraData.getRoleId() != null) {
                httpParamsCommon.addParam("role_id", TwPlatform.getInstance().mExtraData.getRoleId());
            } else {
                httpParamsCommon.addParam("role_id", "");
            }

            if (TwPlatform.getInstance().mExtraData != null && TwPlatform.getInstance().mExtraData.getRoleName() != null) {
                httpParamsCommon.addParam("role_name", TwPlatform.getInstance().mExtraData.getRoleName());
            } else {
                httpParamsCommon.addParam("role_name", "");
            }
            httpParamsCommon.addParam("os", "android");
            httpParamsCommon.addParam("lang", UtilCom.getSystemLang());
            signErrorParams(httpParamsCommon);
            TwHttpUtils.getInstance().post().url(BaseService.GET_GIFT).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
                @Override
                public void onFailure(int errorcode, String msg) {
                    super.onFailure(errorcode, msg);
                }

                @Override
                public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                    super.onSucceed(code, url, twRequest);
                    if (code != null) {
                        httpRequestCallBack.httpRequestCallBackListener(code);
                    }
                }

                @Override
                public void onSignError(long currentTimeMillis) {
                    dogetGiftItem(id, httpRequestCallBack);
                }
            });
        } catch (Throwable e) {
        }
    }
    /**
     * 获取礼包记录
     * @param httpRequestCallBack
     */

    public void dogetGiftRecord(final HttpRequestCallBack httpRequestCallBack) {
        // Same parameters as doGiftCenter, posted to GIFT_RECORD_LIST: the first page of ten
        // entries, with no lang field.
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        try {
            httpParamsCommon.createCommonParams();
            httpParamsCommon.addParam("appid", TwBaseInfo.gAppId);
            httpParamsCommon.addParam("page", "1");
            httpParamsCommon.addParam("pagesize", "10");
            httpParamsCommon.addParam("serverid", "" + TwPlatform.getInstance().mExtraData.getServerId());
            if (TwUserInfo.getInstance().getUserName() != null) {
                httpParamsCommon.addParam("uname", TwUserInfo.getInstance().getUserName());
            } else {
                httpParamsCommon.addParam("uname", null);
            }

            if (TwPlatform.getInstance().mExtraData != null && TwPlatform.getInstance().mExtraData.getRoleId() != null) {
                httpParamsCommon.addParam("role_id", TwPlatform.getInstance().mExtraData.getRoleId());
            } else {
                httpParamsCommon.addParam("role_id", "");
            }

            if (TwPlatform.getInstance().mExtraData != null && TwPlatform.getInstance().mExtraData.getRoleName() != null) {
                httpParamsCommon.addParam("role_name", TwPlatform.getInstance().mExtraData.getRoleName());
            } else {
                httpParamsCommon.addParam("role_name", "");
            }
            httpParamsCommon.addParam("os", "android");
            signErrorParams(httpParamsCommon);
            TwHttpUtils.getInstance().post().url(BaseService.GIFT_RECORD_LIST).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
                @Override
                public void onFailure(int errorcode, String msg) {
                    super.onFailure(errorcode, msg);
                }

                @Override
                public void onSignError(long currentTimeMillis) {
                    dogetGiftRecord(httpRequestCallBack);
                }

                @Override
                public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                    super.onSucceed(code, url, twRequest);
                    if (code != null) {
                        httpRequestCallBack.httpRequestCallBackListener(code);
                    }
                }
            });
        } catch (Throwable e) {
        }
    }

    /**
     * 获取cpdata
     * @param payParams
     * @return
     */

    public String getCp_Data(TwPayParams payParams) {
        // Starts empty so that any exception while building leaves the result as an empty string.
        String cpData = "";

        // A null payParams yields an empty string, which doGetOrderId then sends as cp_data.
        if (payParams == null) {
            return "";
        }
        try {
            // Ten fields are copied straight from payParams; a key whose getter returns null is
            // left out, because JSONObject.put with a null value removes the mapping.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("serverID", payParams.getServerId());
            jsonObject.put("serverName", payParams.getServerName());
            jsonObject.put("roleID", payParams.getRoleId());
            jsonObject.put("roleName", payParams.getRoleName());
            jsonObject.put("roleLevel", payParams.getRoleLevel());
            jsonObject.put("cp_orderid", payParams.getCpOrderId());
            jsonObject.put("productID", payParams.getProductId());
            jsonObject.put("ext1", payParams.getExt1());
            jsonObject.put("ext2", payParams.getExt2());
            jsonObject.put("ext3", payParams.getExt3());
            cpData = jsonObject.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cpData;
    }
    /**
     * 获取device data
     * @param payParams
     * @return
     */

    public String getDevice_Data(TwPayParams payParams) {
        // Stays empty if any step below throws; the exception is only printed.
        String deviceData = "";
        try {
            String gaid = GooglePlayControl.getInstance().getGAid();
            String androidId = UtilCom.getAndroidID(UtilCom.getInfo().getActivity());
            JSONObject jsonObject = new JSONObject();
            // adjust_id is always sent as an empty string.
            jsonObject.put("adjust_id", "");
            jsonObject.put("appsflyer_id", AppsFlyerControl.getInstance().getTrack_appsflyerId());
            // Each identifier is read twice, once to test for emptiness and once for the value;
            // empty or null values become empty strings.
            jsonObject.put("imei", TextUtils.isEmpty(UtilCom.getIMEI()) ? "" : UtilCom.getIMEI());
            jsonObject.put("gid", TextUtils.isEmpty(UtilCom.getGaid()) ? "" : UtilCom.getGaid());
            jsonObject.put("oaid", TextUtils.isEmpty(UtilCom.getOaid()) ? "" : UtilCom.getOaid());
            // Concatenating with an empty string turns a null device id into the text null instead
            // of dropping the key; uuid and mac carry the same value.
            jsonObject.put("uuid", "" + UtilCom.getOnlyDevice());
            jsonObject.put("mac", "" + UtilCom.getOnlyDevice());
            // gps_adid comes from GooglePlayControl while gid above comes from UtilCom; a null
            // value here drops the gps_adid key.
            jsonObject.put("gps_adid", gaid);
            jsonObject.put("android_id", androidId);
            deviceData = jsonObject.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return deviceData;
    }

    /**
     * 请求个人信息
     * @param activity
     */

    public void requestUserInfo(Activity activity) {
        // Reads the stored account under eltator_account and sends it through doRequestCommon, so
        // that method's shared failure handling and dialog closing apply.
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();
        String phone = ImageUtils.getStringKeyForValue(activity, "eltator_account");
        httpParamsCommon.addParam("uname", phone);
        getInstance().doRequestCommon(httpParamsCommon, BaseService.USER_INFO_URL, new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        // Only a body whose code is 200 is inspected; data arrives as a JSON
                        // string and is parsed a second time.
                        if (!json.isNull("code") && json.getInt("code") == 200) {
                            JSONObject dataJsonObject = new JSONObject(json.getString("data"));
                            // Any state other than the text 0 returns without action; state 0
                            // shows a notice whose cancel button is hidden.
                            if (!("0").equals(dataJsonObject .getString("state"))){
                                return;
                            }
                            final CommonTipDialog dialog = CommonTipDialog.getInstance(activity);
                            dialog.setCancleVisible(View.GONE);
                            dialog.setCotent(activity.getResources().getString(UtilCom.getIdByName("string", "tw_forbidden_login_text")));
                            // Confirming dismisses the notice, clears the login status, empties
                            // the stored account and password, and then switches account, in that
                            // order.
                            dialog.setListner(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    TwCallBack.getInstance().clearLoginStatus(activity);
                                     ImageUtils.setSharePreferences(TwControlCenter.getInstance().mAppContext, "eltator_account", "");
                                   ImageUtils.setSharePreferences(TwControlCenter.getInstance().mAppContext, "eltator_password", "");
                                    TwPlatform.getInstance().switchAccount(activity);
                                }
                            });
                            dialog.show();
                        }
                    }
                } catch (Throwable e) {
                    // Malformed JSON or a missing key such as data or state ends here with a
                    // printed stack trace, and no notice is shown.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 网络请求错误重新签名
     * @param params
     */
    public void signErrorParams(HttpParamsCommon params) {
        // Only a positive time replaces the signature fields; the stored time is reset to 0 in
        // every case, so it affects only the next request built after it is set.
        if (signErrorTime > 0) {
            params.replaceSignParams(signErrorTime);
        }
        signErrorTime = 0;
    }

    /**
     * 获取未读消息
     * @param url
     * @param httpRequestCallBack
     */

    public void unreadMessage(final String url, final HttpRequestCallBack httpRequestCallBack) {
        final HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
        httpParamsCommon.createCommonParams();
        // Without a uid nothing is sent and the callback is never called, because signing and
        // sending happen only inside this check.
        if (!TextUtils.isEmpty(TwUserInfo.getInstance().getUid())) {
            httpParamsCommon.addParam("uid", TwUserInfo.getInstance().getUid());
            signErrorParams(httpParamsCommon);
            TwHttpUtils.getInstance().post().url(url).addMapParams(httpParamsCommon.getParams()).build().execute(new CommomCallBack() {
                @Override
                public void onFailure(int errorcode, String msg) {
                    super.onFailure(errorcode, msg);
                    TwControlCenter.getInstance().cancelDialog();
                }

                @Override
                public void onSucceed(String code, String url, TwHttpRequest twRequest) {
                    super.onSucceed(code, url, twRequest);
                    if (code != null) {
                        httpRequestCallBack.httpRequestCallBackListener(code);
                    }
                    TwControlCenter.getInstance().cancelDialog();
                }

                @Override
                public void onSignError(long currentTimeMillis) {
                    // Retries with the same url and callback, rebuilding the parameters and
                    // checking the uid again.
                    unreadMessage(url, httpRequestCallBack);
                }
            });
        }
    }

}
