/*
 * Acts as the SDK's central singleton. It keeps the current Activity, one shared progress dialog
 * and a cached list of saved login accounts. Most screens are fragment dialogs opened through one
 * pattern: look up the tag, reuse the fragment if found, otherwise add a new one and commit with
 * commitAllowingStateLoss. Network work goes through TwHttpRequestCenter for init, login, fast
 * registration, bind tips, event tracking and logs, and results flow into TwCallBack,
 * TwLoginControl, static TwBaseInfo fields and preferences. inital, login or setContext must set
 * mContext before the methods that read it, and getLoginInfos or setLoginInfos must run before
 * account-list edits take effect.
 */
package com.eltator.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eltator.mobile.base.CommonFunctionUtils;
import com.eltator.mobile.base.TwAppInfo;
import com.eltator.mobile.billing.GooglePlay;
import com.eltator.mobile.custom.AppsfShowDialog;
import com.eltator.mobile.custom.CustProgressDialog;
import com.eltator.mobile.dialog.TWLoginSuccessTip;
import com.eltator.mobile.dialog.TwAccountUpgradeDialog;
import com.eltator.mobile.dialog.TwAppUpdateDialog;
import com.eltator.mobile.dialog.TwBigTextDialog;
import com.eltator.mobile.dialog.TwChangePsdDia;
import com.eltator.mobile.dialog.TwChooseRechargeDialog;
import com.eltator.mobile.dialog.TwEmailConfirmDialog;
import com.eltator.mobile.dialog.TwForgetpwAccountDialog;
import com.eltator.mobile.dialog.TwForgetpwchooseDialog;
import com.eltator.mobile.dialog.TwForgetpwcodeDialog;
import com.eltator.mobile.dialog.TwGiftCenterDialog;
import com.eltator.mobile.dialog.TwLoginDialog;
import com.eltator.mobile.dialog.TwLoginPlatDialog;
import com.eltator.mobile.dialog.TwMobileConfirmDialog;
import com.eltator.mobile.dialog.TwNoticeDialog;
import com.eltator.mobile.dialog.TwRegisterDialog;
import com.eltator.mobile.dialog.TwResetPasswordDialog;
import com.eltator.mobile.dialog.TwShouquanDialog;
import com.eltator.mobile.dialog.TwUserCenterDialog;
import com.eltator.mobile.dialog.TwWebDialog;
import com.eltator.mobile.dialog.kefu.TwKFChooseDialog;
import com.eltator.mobile.dialog.kefu.TwKFDiaChatDialog;
import com.eltator.mobile.dialog.kefu.TwKFEmailDialog;
import com.eltator.mobile.dialog.kefu.TwKFOKDialog;
import com.eltator.mobile.dialog.kefu.TwKFOnlineCICreateDialog;
import com.eltator.mobile.dialog.kefu.TwKFOnlineCenterDialog;
import com.eltator.mobile.dialog.kefu.TwKFPingFenDialog;
import com.eltator.mobile.dialog.kefu.TwKFShowBitMapDialog;
import com.eltator.mobile.dialog.kefu.TwKFShowImageDialog;
import com.eltator.mobile.floatView.TwFloatView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltator.mobile.haiwai.AppsFlyerControl;
import com.eltator.mobile.haiwai.FirebaseControl;
import com.eltator.mobile.haiwai.GooglePlayControl;
import com.eltator.mobile.haiwai.TwCallBack;
import com.eltator.mobile.net.http.CommomCallBack;
import com.eltator.mobile.net.http.TwHttpRequest;
import com.eltator.mobile.net.http.TwHttpUtils;
import com.eltator.mobile.net.model.InitInfo;
import com.eltator.mobile.net.model.IssueListBean2;
import com.eltator.mobile.net.model.LoginInfo;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.net.utilss.MD5;
import com.eltator.mobile.net.utilss.json.JsonUtility;
import com.eltator.mobile.net.utilss.reflection.ReflectionUtils;
import com.eltator.mobile.permission.PermissionApply;
import com.eltator.mobile.calmero.DhpLoginAccountDialog;
import com.eltator.mobile.calmero.DhpLoginDialog;
import com.eltator.mobile.calmero.QhLoginDialog;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.CommomUploadData;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.TwSPUtils;
import com.eltator.mobile.utils.UtilCom;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TwControlCenter {
    private Handler handler;
    /**
     * Activity used by showBigTextCommon, showGiftCenter and showWebCommon for their fragment
     * manager, and by fastRegister and autoLogin for preferences and toasts. inital, login and
     * setContext set it.
     */
    private Activity mContext;
    /**
     * The one progress dialog this class tracks. setmDialog cancels the previous dialog before
     * replacing it, showDialog shows it and cancelDialog cancels it.
     */
    private Dialog mDialog;

    private static TwControlCenter instance;
    /**
     * Built by userAutologin and passed to setmDialog, so it becomes mDialog.
     */
    private CustProgressDialog custProgressDialog;
    private static boolean progressStart;

    /**
     * Creates the instance on first use. The private constructor makes this the only way other
     * classes obtain one, so every caller shares the same fields.
     */
    public static TwControlCenter getInstance() {
        if (instance == null) {
            instance = new TwControlCenter();
        }
        return instance;
    }

    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                }
            }
        };
    }
    /**
     * Stores the value "1" under the event name. eventTrack reads this flag to send first=0 on
     * later reports. The Activity is tried first, then mAppContext. If neither is set, nothing is
     * stored and the next report of this event still sends first=1.
     */
    private void setEventTrackData(String content) {
        if (mContext != null) {
            ImageUtils.setSharePreferences(mContext, content, "1");
        } else if (mAppContext != null) {
            ImageUtils.setSharePreferences(mAppContext, content, "1");
        } else {
            Log.v("tptwLog", "eventTrack setEventTrackData=  content null");
        }
    }
    /**
     * Inserts at index 0, so the newest account is listed first. There is no duplicate check,
     * unlike updataLoginInfos. When loginInfos is still null because getLoginInfos has not run,
     * nothing is inserted, but the write to storage still happens.
     */
    public void addLoginInfos(LoginInfo loginInfo) {
        if (loginInfos != null){
            loginInfos.add(0,loginInfo);
        }
        ImageUtils.writeAccount(new Gson().toJson(loginInfos));

    }
    /**
     * Shows mDialog, which userAutologin sets just before this call, then sends the account and
     * password through doLogin. On code "200" it marks the login type "1" and passes uid, uname,
     * pwd, sessionid and type from the response to TwLoginControl.loginSuccess. mDialog is not
     * dismissed here; cancelDialog or a later setmDialog does that.
     */
    public void autoLogin(final Activity context, final String account, final String password, boolean isAutoLogin, int logintype){
        progressStart = true;
        getInstance().showDialog();
        TwHttpRequestCenter.getInstance().doLogin(account, password, new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String result) {
                try {
                    // An empty response, or one without a code field, ends the callback silently,
                    // with no toast and no callback.
                    if ((!TextUtils.isEmpty(result))) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (!jsonObject.isNull("code")) {
                            if ("200".equals(jsonObject.getString("code"))) {
                                // getString followed by a new JSONObject accepts "data" either as
                                // a nested object or as a JSON-encoded string, because getString
                                // returns an object's text form.
                                JSONObject data=new JSONObject(jsonObject.getString("data"));
                                TwPlatform.getInstance().setLoginType(UtilCom.getInfo().getActivity(), "1");
                                TwLoginControl.getInstance().loginSuccess(context,data.getString("uid"),data.getString("uname"),data.getString("pwd"),data.getString("sessionid"),data.getString("type"));
                            } else {
                                // Any code other than "200" shows the server's message, if
                                // present, as a toast on mContext.
                                if(!jsonObject.isNull("message")){
                                    ToastUtils.toastShow(mContext, jsonObject.getString("message"));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Besides cancelling the dialog, this clears isContinue, so isContinue() returns false until
     * setContinue(true) is called.
     */
    public synchronized void cancelDialog() {
        CommonFunctionUtils.cancelDialog(mDialog);
        isContinue=false;
    }
    /**
     * Returns early when no user is logged in, since the request is keyed by uid. The "tips" text
     * from the UPGRADE_TIPS response is either stored in TwBaseInfo.bindTips when isSdk is true,
     * or handed to TwCallBack.onBindResult. optString yields "" when tips is absent. Any parse
     * failure is swallowed, so no tip is stored or delivered.
     */
    public void checkBindInfo(final boolean isSdk){
        if(TextUtils.isEmpty(TwUserInfo.getInstance().getUid())){
            return;
        }
        HttpParamsCommon paramsCommon = new HttpParamsCommon();
        paramsCommon.createCommonParams();
        paramsCommon.addParam("uid",TwUserInfo.getInstance().getUid());
        TwHttpRequestCenter.getInstance().doRequestCommon(paramsCommon,BaseService.UPGRADE_TIPS,new HttpRequestCallBack(){
            @Override
            public void httpRequestCallBackListener(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String data = jsonObject.getString("data");
                    JSONObject object = new JSONObject(data);
                    String tips = object.optString("tips");
                    if(isSdk){
                        TwBaseInfo.bindTips=tips;
                    }else {
                        if(TwCallBack.getInstance()!= null){
                            TwCallBack.getInstance().onBindResult(tips);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }
    /**
     * Runs the bind check only for the DHC subject, and stores the result in TwBaseInfo.bindTips
     * rather than calling back.
     */
    public void checkBindInfoForTw(){
        if(TwPlatform.getInstance().getSdkSubject().equals(TwPlatform.TW_DHC_SUBJECT)){
            checkBindInfo(true);
        }
    }

    /**
     * Opens the given URL with an ACTION_VIEW intent, leaving the choice of app to the system.
     */
    public void checkUpdata(Activity context, String url) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
    /**
     * Uses the "chooserecharge" tag that enterChooseRechargeCenter adds, and dismisses only a
     * fragment that is added and visible. dismissAllowingStateLoss lets this run after the
     * Activity has saved state. Any error, including a context that is not an Activity, is
     * swallowed.
     */
    public void dismissChooseRechargeCenter(Context context){
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            TwChooseRechargeDialog f = (TwChooseRechargeDialog) fragmentManager.findFragmentByTag("chooserecharge");
            if(null != f && f.isAdded() && f.isVisible()){
                f.dismissAllowingStateLoss();
            }
        }catch (Throwable e){

        }
    }
    public void  doInit(final Activity activity) {
        // Applies a language with an empty value before the request. The server's app_lang
        // replaces it once init succeeds.
        UtilCom.setSystemLang(activity, "");
        HttpParamsCommon paramsCommon = new HttpParamsCommon();
        paramsCommon.createCommonParams();
        TwHttpRequestCenter.getInstance().doRequestCommon(paramsCommon, BaseService.INIT_URL, new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (!jsonObject.isNull("code")) {
                        // Only code "200" counts as a successful init. The data object is mapped
                        // onto InitInfo.DataBean by reflection, and every later step reads that
                        // shared instance.
                        if ("200".equals(jsonObject.getString("code"))) {
                            InitInfo.getInstance().data = (InitInfo.DataBean) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(InitInfo.DataBean.class),
                                    jsonObject.getString("data"));
                            UtilCom.setSystemLang(activity, InitInfo.getInstance().data.getApp_lang());
                            // isAPPinit and the sdk_init_success event are set before
                            // onInitResult(true). The host therefore sees a completed init when
                            // its callback runs, while update, token and payment settings are
                            // applied afterwards.
                            TwPlatform.getInstance().isAPPinit = true;
                            eventTrack(activity, "sdk_init_success");
                            TwCallBack.getInstance().onInitResult(true);
                            // Opens the update dialog only when is_update equals 1 and update_url
                            // is non-empty.
                            if (InitInfo.getInstance().data != null && InitInfo.getInstance().data.getIs_update() == 1 &&
                                    !TextUtils.isEmpty(InitInfo.getInstance().data.getUpdate_url())) {
                                TwControlCenter.getInstance().enterAppUpdateCenter(activity);
                            }
                            // A session id returned by init becomes the user token before any
                            // login has happened.
                            if (!TextUtils.isEmpty(InitInfo.getInstance().data.getSessionid())) {
                                TwUserInfo.getInstance().setToken(InitInfo.getInstance().data.getSessionid());
                            }

                            if (!TextUtils.isEmpty(InitInfo.getInstance().data.getSessionid())) {
                                TwUserInfo.getInstance().setToken(InitInfo.getInstance().data.getSessionid());
                            }
                            // Copies payment settings into static TwBaseInfo fields, which other
                            // screens read after init.
                            TwBaseInfo.p_other = InitInfo.getInstance().data.getP_other();
                            TwBaseInfo.p_other_float = InitInfo.getInstance().data.getP_other_float();
                            TwBaseInfo.payChannelList = InitInfo.getInstance().data.getPay_channel();

                            // 悬浮球开关
                            if (!TextUtils.isEmpty(InitInfo.getInstance().data.getAndroid_float())) {
                                // "1" enables the floating view and any other non-empty value
                                // disables it. An empty or missing value leaves the earlier
                                // setting unchanged.
                                if (InitInfo.getInstance().data.getAndroid_float().equals("1")) {
                                    TwPlatform.getInstance().isOpenFloatView = true;
                                }else {
                                    TwPlatform.getInstance().isOpenFloatView = false;
                                }
                            }
                            // The domain list is stored in preferences only when the server sends
                            // one.
                            if (!TextUtils.isEmpty(InitInfo.getInstance().data.getMember_dom_arr())){
                                TwSPUtils.putDomainInfo(activity, InitInfo.getInstance().data.getMember_dom_arr());
                            }
                            // The isShowing check keeps a repeated init from showing the same
                            // dialog twice.
                            if("1".equals(InitInfo.getInstance().data.getShow_af_id())){
                                AppsfShowDialog appsfShowDialog = AppsfShowDialog.getInstance(activity);
                                if (!appsfShowDialog.isShowing()) {
                                    appsfShowDialog.show();
                                }
                            }
                        } else {
                            // A non-200 code reports failure, then shows the server message. If
                            // message is missing, getString throws and the JSONException branch
                            // handles it.
                            TwCallBack.getInstance().onInitResult(false);
                            ToastUtils.toastShow(activity, jsonObject.getString("message"));
                            com.eltator.mobile.log.Log.i("doInit", " result= " + result);
                        }
                    }else {
                        // A response without a code also counts as a failed init.
                        TwCallBack.getInstance().onInitResult(false);
                    }
                } catch (JSONException e) {
                    TwCallBack.getInstance().onInitResult(false);
                    e.printStackTrace();
                }catch (Throwable t){
                    TwCallBack.getInstance().onInitResult(false);
                    t.printStackTrace();
                }
            }
        });
    }
    /**
     * The same fragment pattern is used throughout this class. An existing fragment found under
     * the tag is reused; otherwise a new dialog is added under that tag, so only one instance
     * exists per tag. commitAllowingStateLoss permits committing after onSaveInstanceState, at the
     * cost of the change being lost on restore. A context that is not an Activity throws
     * ClassCastException, which the catch absorbs.
     */
    public void enterAccountUpgrade(Context context) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("accountupgrade");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                fragmentTransaction.add(new TwAccountUpgradeDialog(), "accountupgrade");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Opened by doInit when the server flags an update; the tag "appupdate" prevents a second
     * copy.
     */
    public void enterAppUpdateCenter(Context context) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("appupdate");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                fragmentTransaction.add(new TwAppUpdateDialog(), "appupdate");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the email binding dialog under the "bindemail" tag.
     */
    public void enterBindEmailCenter(Context context) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("bindemail");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                fragmentTransaction.add(new TwEmailConfirmDialog(), "bindemail");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the mobile binding dialog under the "bindmobile" tag.
     */
    public void enterBindMobileCenter(Context context) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("bindmobile");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                fragmentTransaction.add(new TwMobileConfirmDialog(), "bindmobile");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the password change dialog under the "changepsddialog" tag.
     */
    public void enterChangePsdCenter(Context context) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("changepsddialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                fragmentTransaction.add(new TwChangePsdDia(), "changepsddialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * The channel list goes into the new dialog's arguments. A reused dialog keeps the list it was
     * created with.
     */
    public void enterChooseRechargeCenter(Context context, List<InitInfo.DataBean.ChannelDataBean> payChannelList) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("chooserecharge");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                TwChooseRechargeDialog chargeDialog = new TwChooseRechargeDialog();
                Bundle bundle = new Bundle();
                // The cast requires a Serializable List implementation. Any failure in this method
                // lands in the catch, which sets the order status to GETORDER_END so the order
                // flow is not left in progress.
                bundle.putSerializable("payChannelList", (Serializable) payChannelList);
                chargeDialog.setArguments(bundle);
                fragmentTransaction.add(chargeDialog, "chooserecharge");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            TwPlatform.GETORDER_STATU = TwPlatform.GETORDER_END;
            e.printStackTrace();
        }
    }
    public void enterForgetPwAccountCenter(Context context) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("forgetpwaccountDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                fragmentTransaction.add(new TwForgetpwAccountDialog(), "forgetpwaccountDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * uname, email and mobile travel in the dialog's arguments. These are set only on a newly
     * created dialog, not on one that is reused.
     */
    public void enterForgetPwChooseCenter(Context context, String uname, String email, String mobile) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("forgetpwchooseDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                TwForgetpwchooseDialog chargeDialog = new TwForgetpwchooseDialog();
                Bundle bundle = new Bundle();
                bundle.putString("mobile", mobile);
                bundle.putString("email", email);
                bundle.putString("uname", uname);
                chargeDialog.setArguments(bundle);
                fragmentTransaction.add(chargeDialog, "forgetpwchooseDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * The caller's bundle is attached as-is. setArguments is allowed here because the fragment is
     * not yet committed, even though add was called first.
     */
    public void enterForgetPwcodeCenter(Context context, Bundle bundle) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("forgetpwcodeDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                TwForgetpwcodeDialog chargeDialog = new TwForgetpwcodeDialog();
                fragmentTransaction.add(chargeDialog, "forgetpwcodeDialog");
                chargeDialog.setArguments(bundle);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Attaches an empty bundle, so the dialog always has non-null arguments.
     */
    public void enterKFChooseCenter(Context context) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("enterKFChooseCenter");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                TwKFChooseDialog chooseDialog = new TwKFChooseDialog();
                Bundle bundle = new Bundle();
                chooseDialog.setArguments(bundle);
                fragmentTransaction.add(chooseDialog, "enterKFChooseCenter");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Passes the caller's bundle to a new chat dialog; a reused dialog keeps its first bundle.
     */
    public void enterKFDiaChatDialog(Context context, Bundle bundle) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("enterKFDiaChatDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                TwKFDiaChatDialog chooseDialog = new TwKFDiaChatDialog();
                chooseDialog.setArguments(bundle);
                fragmentTransaction.add(chooseDialog, "enterKFDiaChatDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as the chat dialog, under the "enterKFEmailDialog" tag.
     */
    public void enterKFEmailDialog(Context context, Bundle bundle) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("enterKFEmailDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                TwKFEmailDialog chooseDialog = new TwKFEmailDialog();
                chooseDialog.setArguments(bundle);
                fragmentTransaction.add(chooseDialog, "enterKFEmailDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the tag "TwKFOKDialog", which does not follow the enter-prefixed tags of the
     * neighbouring customer-service dialogs.
     */
    public void enterKFOKDialog(Context context, Bundle bundle) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("TwKFOKDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                TwKFOKDialog tipOKDialog = new TwKFOKDialog();
                tipOKDialog.setArguments(bundle);
                fragmentTransaction.add(tipOKDialog, "TwKFOKDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * New dialog with an empty bundle, reused under the "enterKFOnlineCICreate" tag.
     */
    public void enterKFOnlineCICreate(Context context) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("enterKFOnlineCICreate");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                TwKFOnlineCICreateDialog tAccountUpgradeDialog = new TwKFOnlineCICreateDialog();
                Bundle bundle = new Bundle();
                tAccountUpgradeDialog.setArguments(bundle);
                fragmentTransaction.add(tAccountUpgradeDialog, "enterKFOnlineCICreate");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public void enterKFOnlineCenter(Context context) {
        // Without read-storage permission, this requests both read and write under REQUEST_CODE_KF
        // and returns without showing anything. The dialog opens only on a later call once
        // permission is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionApply.REQUEST_CODE_KF);
            return;
        }else {
            try {
                FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                Fragment frag = fragmentManager.findFragmentByTag("enterKFOnlineCenter");
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (frag != null) {
                    // When the dialog already exists, the shared issue list is cleared and
                    // reloaded before showing, so a reopened dialog does not show stale issues.
                    if(frag instanceof TwKFOnlineCenterDialog){
                        IssueListBean2.getInstance().setData(new ArrayList<>());
                        TwKFOnlineCenterDialog twKFOnlineCenterDialog = (TwKFOnlineCenterDialog) frag;
                        twKFOnlineCenterDialog.getIssueList();
                    }
                    fragmentTransaction.show(frag);
                } else {
                    final TwKFOnlineCenterDialog tAccountUpgradeDialog = new TwKFOnlineCenterDialog();
                    Bundle bundle = new Bundle();
                    tAccountUpgradeDialog.setArguments(bundle);
                    fragmentTransaction.add(tAccountUpgradeDialog, "enterKFOnlineCenter");
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Rating dialog receives the caller's bundle only when it is first created.
     */
    public void enterKFPingFenDialog(Context context, Bundle bundle) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("enterKFPingFenDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                TwKFPingFenDialog tipOKDialog = new TwKFPingFenDialog();
                tipOKDialog.setArguments(bundle);
                fragmentTransaction.add(tipOKDialog, "enterKFPingFenDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Bitmap viewer reused under the "TwKFShowBitMapDialog" tag.
     */
    public void enterKFShowBitMapDialog(Context context, Bundle bundle) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("TwKFShowBitMapDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                TwKFShowBitMapDialog tipOKDialog = new TwKFShowBitMapDialog();
                tipOKDialog.setArguments(bundle);
                fragmentTransaction.add(tipOKDialog, "TwKFShowBitMapDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Image viewer reused under the "enterKFShowImageDialog" tag.
     */
    public void enterKFShowImageDialog(Context context, Bundle bundle) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("enterKFShowImageDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                TwKFShowImageDialog showImageDialog = new TwKFShowImageDialog();
                showImageDialog.setArguments(bundle);
                fragmentTransaction.add(showImageDialog, "enterKFShowImageDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * The caller's bundle reaches only a new reset-password dialog.
     */
    public void enterResetPasswordCenter(Context context, Bundle bundle) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("TwResetPasswordDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                TwResetPasswordDialog resetPasswordDialog = new TwResetPasswordDialog();
                resetPasswordDialog.setArguments(bundle);
                fragmentTransaction.add(resetPasswordDialog, "TwResetPasswordDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Reports one SDK event to the server and, unless it is "purchase", to Firebase. When UtilCom
     * has no app info and an Activity is given, one is created so later code that reads
     * UtilCom.getInfo() has an Activity. The saved flag is read once here, before the request, so
     * the Firebase branch below sees the state from before this report.
     */
    public void eventTrack(Context context, final String type) {
        if (UtilCom.getInfo() == null && context != null && context instanceof Activity) {
            TwAppInfo info = new TwAppInfo();
            info.setActivity((Activity) context);
            UtilCom.setInfo(info);
        }
        String trackFlag = ImageUtils.getStringKeyForValue(context, type);
        // "first" is 1 until this event has once been reported successfully
        String first = "1".equals(trackFlag) ? "0" : "1";
        Log.v("eltator", "eventTrack type=" + type);
        HttpParamsCommon paramsCommon = new HttpParamsCommon();
        paramsCommon.createCommonParams();
        paramsCommon.addParam("event_name", "" + type);
        // event_time is in whole seconds: 1700000000123 ms becomes "1700000000".
        paramsCommon.addParam("event_time", "" + (System.currentTimeMillis() / 1000));
        paramsCommon.addParam("event_platform", "sdk");
        paramsCommon.addParam("first", first);
        paramsCommon.addParam("appsflyer_id", AppsFlyerControl.getInstance().getTrack_appsflyerId(context));
        TwHttpRequestCenter.getInstance().doUploadSDKLog(paramsCommon, BaseService.SDK_NEW_LOG, new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (!jsonObject.isNull("code") && jsonObject.getString("code").equals("200")) {
                        // Only a "200" reply marks the event as reported. A failed upload leaves
                        // first=1 for the next attempt.
                        setEventTrackData(type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Purchases are only sent to the server, never to Firebase.
        if ("purchase".equals(type)) {
            return;
        }
        String onlyDevice = UtilCom.getOnlyDevice();
        Bundle bundle = new Bundle();
        // For sdk_install, the Firebase event name stays "sdk_install" while the bundle value
        // tells a repeat launch apart. Once the install has been reported successfully, the value
        // becomes "sdk_session_start".
        if ("sdk_install".equals(type)) {
            if ("1".equals(trackFlag)) {
                bundle.putString(type, "sdk_session_start");
            } else {
                bundle.putString(type, "sdk_install");
            }
        } else {
            bundle.putString(type, type);
        }
        bundle.putString("imei", onlyDevice);
        FirebaseControl.getInstance().setLogEvent(type, bundle);
    }
    /**
     * Requests a generated visitor account. On "200" its uname and pwd are saved as the visitor
     * credentials, merged into the account list and passed to loginSuccess. reg equal to "1" also
     * sends a Firebase registration event with an empty map. Preferences and toasts use mContext,
     * so it must be set first. Any error is only printed.
     */
    public void fastRegister() {
        TwHttpRequestCenter.getInstance().doFastreg("0", new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (!jsonObject.isNull("code")) {
                            if ("200".equals(jsonObject.getString("code"))) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                String uname = data.optString("uname");
                                String pwd = data.optString("pwd");
                                LoginInfo loginInfo = new LoginInfo();
                                loginInfo.setU(uname);
                                loginInfo.setP(pwd);
                                ImageUtils.setSharePreferences(mContext, "eltator_visitor_account", uname);
                                ImageUtils.setSharePreferences(mContext, "eltator_visitor_password", pwd);
                                // Uses updataLoginInfos, so a visitor name already in the list has
                                // its password updated instead of being added twice.
                                TwControlCenter.getInstance().updataLoginInfos(loginInfo);
                                TwPlatform.getInstance().setLoginType(UtilCom.getInfo().getActivity(), data.getString("type"));
                                TwLoginControl.getInstance().loginSuccess(mContext, data.getString("uid"), uname, pwd,
                                        data.getString("sessionid"), data.getString("type"));
                                if ("1".equals(data.optString("reg"))) {
                                    HashMap map = new HashMap<>();
                                    FirebaseControl.getInstance().registerEvnet(map);
                                }
                            } else {
                                ToastUtils.toastShow(mContext, jsonObject.getString("message"));
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Returns the stored "eltator_account" preference and logs it.
     */
    public String getAccount(Context context) {
        String accountName = ImageUtils.getStringKeyForValue(context, "eltator_account");
        com.eltator.mobile.log.Log.i("eltator", "account : " + accountName);
        return accountName;
    }

    /**
     * Reads the account list from storage when the cache is null or empty, which means an empty
     * list is re-read on every call. JSON that parses to null, or no stored text, leaves an empty
     * ArrayList. The result is never null, and callers share this same list object.
     */
    public List<LoginInfo> getLoginInfos() {
        if (loginInfos == null || loginInfos.size() == 0) {
            String accounts = ImageUtils.readAccount();
            if (!TextUtils.isEmpty(accounts)) {
                loginInfos = new Gson().fromJson(accounts, new TypeToken<List<LoginInfo>>() {}.getType());
            }
        }
        if (loginInfos == null) {
            loginInfos = new ArrayList<>();
        }
        return loginInfos;
    }

    public String getVersion() {
        // Constant version string that inital writes to the log.
        return "1.0";
    }

    public void getXubao(String activityContent) {

    }

    /**
     * Returns 0 after copying the app id, key, SDK version, store and context into static
     * TwBaseInfo fields. It returns -4, changing nothing, when info, its context, app id or app
     * key is null. The Activity is not checked, so mContext can still be null after success.
     * updateAcctountByUuid signs its requests with the key and id stored here.
     */
    public int inital(TwAppInfo info) {
        if (info != null && info.getCtx() != null && info.getAppId() != null && info.getAppKey() != null) {
            UtilCom.setInfo(info);
            TwBaseInfo.gAppId = info.getAppId();
            TwBaseInfo.gAppKey = info.getAppKey();
            TwBaseInfo.gsdkVersion = info.getSdkVersion();
            TwBaseInfo.gAppStore = info.getAppStore();
            TwBaseInfo.gContext = info.getCtx();
            mContext = info.getActivity();
            com.eltator.mobile.log.Log.i("eltator", "sdk version:" + getVersion());
            return 0;
        } else {
            return -4;
        }
    }

    /**
     * Reads the flag that logout clears.
     */
    public boolean isAutoLogin(Context context) {
        return ImageUtils.getStringKeyForBoolValue(context, "eltator_is_auto_login");
    }

    /**
     * True until cancelDialog runs, and afterwards only after setContinue(true).
     */
    public boolean isContinue() {
        return isContinue;
    }

    /**
     * Treats any non-empty stored account name as logged in.
     */
    public boolean isLogin(Context context) {
        String uid = ImageUtils.getStringKeyForValue(context, "eltator_account");
        return !uid.equals("");
    }
    public boolean isRestartSwitchAccount() {
        // Static flag, so the setting is shared process-wide rather than per instance.
        return TwBaseInfo.gIsRestartWhenSwitchAccount;
    }
    /**
     * Acts only when the given account equals the stored visitor account. It then rewrites the
     * visitor credentials so a changed visitor password stays current. A null loginInfo or no
     * saved visitor does nothing.
     */
    public void isVisitorAccountModify(LoginInfo loginInfo) {
        //判断是否是游客账号
        String mAccountName = ImageUtils.getStringKeyForValue(mContext, "eltator_visitor_account");
        if (loginInfo != null && !TextUtils.isEmpty(mAccountName) && loginInfo.getU().equals(mAccountName)) {
            ImageUtils.setSharePreferences(mContext, "eltator_visitor_account", loginInfo.getU());
            ImageUtils.setSharePreferences(mContext, "eltator_visitor_password", loginInfo.getP());
        }
    }
    public void jumpSysBrowser(Context context, String activityContent) {
        Intent i = new Intent();
        i.setAction("android.intent.action.VIEW");
        Uri u = Uri.parse(activityContent);
        i.setData(u);
        context.startActivity(i);
    }

    /**
     * Destroys any floating view, remembers the Activity, cancels the progress dialog and opens
     * one login screen by SDK subject: DHC uses TwLoginDialog, DHP uses DhpLoginDialog, and any
     * other subject uses QhLoginDialog.
     */
    public void login(Activity mContext) {
        if (TwFloatView.getInstance() !=null){
            TwFloatView.getInstance().onDestroyFloatView();
        }
        this.mContext = mContext;
        if(TwPlatform.TW_DHC_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject())){
            CommonFunctionUtils.cancelDialog(mDialog);
            getInstance().showLogin(mContext);
        }else if(TwPlatform.TW_DHP_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject())){
            CommonFunctionUtils.cancelDialog(mDialog);
            getInstance().showDhpLogin(mContext);
        }else {
            CommonFunctionUtils.cancelDialog(mDialog);
            getInstance().showQhLogin(mContext);
        }
    }
    public void logout(Context context, EltaTorCallBackListener.OnCallbackListener mLogoutListener) {
        // Logging out here only turns off auto-login; the saved account and the account list are
        // kept.
        ImageUtils.setSharePreferences(context, "eltator_is_auto_login", false);
        // A null listener keeps the previously registered one.
        if (mLogoutListener != null) {
            EltaTorCallBackListener.mLogoutListener = mLogoutListener;
        }
    }

    public void openGpShop(Activity context) {
        try {
            // The package name comes from UtilCom's Activity, not from the context argument. It is
            // appended to the Play Store details URL. An empty name logs and returns; any other
            // failure is swallowed.
            String packageName = UtilCom.getPackageName(UtilCom.getInfo().getActivity());
            if (TextUtils.isEmpty(packageName)) {
                Log.e("eltator", "open name null");
                return;
            }
            String url ="https://play.google.com/store/apps/details?id="+packageName;
            Intent i = new Intent();
            i.setAction("android.intent.action.VIEW");
            Uri u = Uri.parse(url);
            i.setData(u);
            context.startActivity(i);
        }catch (Throwable e){

        }
    }

    /**
     * Registration dialog reused under the "register" tag.
     */
    public void register(Context context) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("register");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                fragmentTransaction.add(new TwRegisterDialog(), "register");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses commit rather than commitAllowingStateLoss, so after the Activity has saved state the
     * call throws IllegalStateException. The catch swallows it and the fragment stays. A tag with
     * no fragment does nothing.
     */
    public void removeFragment(Context context, String tag){
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment frag = fragmentManager.findFragmentByTag(tag);
            if(null != frag){
                fragmentTransaction.remove(frag);
                fragmentTransaction.commit();
            }
        }catch (Throwable e){

        }
    }
    /**
     * Acts on the tip created by showLoginSuccessTip and does nothing if none was created.
     */
    public void removeLoginSuccessTip() {
        if (twLoginSuccessTip != null) {
            twLoginSuccessTip.removeTip();
        }
    }

    public void requestFacebookGroup() {

    }

    public void setContext(Activity mContext) {
        this.mContext = mContext;
    }
    public void setAppContext(Context mAppContext) {
        // Fallback context that setEventTrackData uses when no Activity is set.
        this.mAppContext = mAppContext;
    }
    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }

    /**
     * Replaces the cached list and stores it. Passing null makes later add and update calls skip
     * their list edits until getLoginInfos builds a new list.
     */
    public void setLoginInfos(List<LoginInfo> loginInfos) {
        this.loginInfos = loginInfos;
        ImageUtils.writeAccount(new Gson().toJson(this.loginInfos));
    }

    /**
     * Stored in a static field; null keeps the previous listener.
     */
    public void setOnExitPlatform(EltaTorCallBackListener.OnExitPlatformListener mExitPlatformListener) {
        if (mExitPlatformListener != null) {
            EltaTorCallBackListener.mExitPlatformListener = mExitPlatformListener;
        }
    }
    /**
     * Same rule as the exit listener: only a non-null listener replaces the stored one.
     */
    public void setRegisterListener(EltaTorCallBackListener.OnCallbackListener mRegisterListener) {
        if (mRegisterListener != null) {
            EltaTorCallBackListener.mRegisterListener = mRegisterListener;
        }
    }
    public void setRestartSwitchAccount(boolean isRestart) {
        TwBaseInfo.gIsRestartWhenSwitchAccount = isRestart;
    }
    /**
     * Maps the SDK's portrait and landscape constants to ActivityInfo values. Any other number
     * maps to SCREEN_ORIENTATION_SENSOR, so after any call to this the stored value is never
     * UNSPECIFIED.
     */
    public void setScreenOrientation(int orientation){
        switch(orientation){
            case TwPlatform.SCREEN_ORIENTATION_PORTRAIT:
                TwBaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case TwPlatform.SCREEN_ORIENTATION_LANDSCAPE:
                TwBaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            default:
                TwBaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                break;
        }
    }
    /**
     * 游戏设置过屏幕方向时应用到该activity, 未设置时沿用清单中的方向
     */
    public void applyScreenOrientation(Activity activity){
        // Once setScreenOrientation has run, this check always passes, because its default branch
        // stores SENSOR rather than UNSPECIFIED.
        if (TwBaseInfo.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            activity.setRequestedOrientation(TwBaseInfo.screenOrientation);
        }
    }
    /**
     * Cancels the old dialog before storing the new one, so only one progress dialog is tracked.
     * Passing the current dialog again cancels it and keeps it.
     */
    public void setmDialog(Dialog mDialog) {
        CommonFunctionUtils.cancelDialog(this.mDialog);
        this.mDialog = mDialog;
    }
    /**
     * Uses mContext's fragment manager, so a null mContext throws inside the try and nothing is
     * shown. The type string goes to the dialog's arguments only on first creation.
     */
    public void showBigTextCommon(String type) {
        try {
            FragmentManager fragmentManager = mContext.getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("twbigtext");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                TwBigTextDialog twBigTextDialog = new TwBigTextDialog();
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                twBigTextDialog.setArguments(bundle);
                fragmentTransaction.add(twBigTextDialog, "twbigtext");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Account-entry screen of the DHP login flow, reused under its own tag.
     */
    public void showDhpAccountLogin(Activity context){
        try {
            FragmentManager fragmentManager = context.getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("DhpLoginAccountDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                DhpLoginAccountDialog loginDialog = new DhpLoginAccountDialog();
                fragmentTransaction.add(loginDialog, "DhpLoginAccountDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * DHP login screen, opened by login for the DHP subject.
     */
    public void showDhpLogin(Activity context) {
        try {
            FragmentManager fragmentManager = context.getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("DhpLoginDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                DhpLoginDialog loginDialog = new DhpLoginDialog();
                fragmentTransaction.add(loginDialog, "DhpLoginDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows only a set dialog that is not already showing. A failure such as a window token that
     * is no longer valid is logged instead of thrown.
     */
    public void showDialog(){
        try {
            if(mDialog !=null && !mDialog.isShowing()){
                mDialog.show();
            }
        }catch (Throwable e){
            com.eltator.mobile.log.Log.i("eltator", "showDialog :Throwable" + e.toString());
        }
    }
    /**
     * Depends on mContext, like showBigTextCommon.
     */
    public void showGiftCenter(){
        try {
            FragmentManager fragmentManager = mContext.getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("twgiftCenterDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                fragmentTransaction.add(new TwGiftCenterDialog(), "twgiftCenterDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public void showKF(Activity activity){
        // Customer service starts from the choose dialog.
        getInstance().enterKFChooseCenter(activity);
    }
    /**
     * Shares the tag "twLoginDialog" with showQhLogin. Whichever login dialog already exists under
     * that tag is the one reused.
     */
    public void showLogin(Activity context) {
        try {
            FragmentManager fragmentManager = context.getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("twLoginDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                TwLoginDialog loginDialog = new TwLoginDialog();
                fragmentTransaction.add(loginDialog, "twLoginDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public void showLoginSuccessTip() {
        // Each call makes a new tip on UtilCom's Activity and replaces the stored reference; an
        // earlier tip is not removed here.
        twLoginSuccessTip = new TWLoginSuccessTip(UtilCom.getInfo().getActivity());
    }
    /**
     * Title and content reach only a newly created notice dialog; a reused one keeps its first
     * text.
     */
    public void showNotice(Context context, String title, String content) {
        try {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("showNotice");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                TwNoticeDialog noticeDialog = new TwNoticeDialog();
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("content", content);
                noticeDialog.setArguments(bundle);
                fragmentTransaction.add(noticeDialog, "showNotice");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike the other openers, this also sets the new account and password on an existing dialog.
     * Fragment.setArguments throws once a fragment is added and its state saved, and the catch
     * absorbs that.
     */
    public void showPlatformLogin(Activity context, String account, String pwd) {
        try {
            FragmentManager fragmentManager = context.getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("TwLoginPlatDialog");
            Bundle bundle = new Bundle();
            bundle.putString("account", account);
            bundle.putString("pwd", pwd);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                frag.setArguments(bundle);
                fragmentTransaction.show(frag);
            } else {
                TwLoginPlatDialog twLoginPlatDialog = new TwLoginPlatDialog();
                twLoginPlatDialog.setArguments(bundle);
                fragmentTransaction.add(twLoginPlatDialog, "TwLoginPlatDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds QhLoginDialog under "twLoginDialog", the same tag as showLogin.
     */
    public void showQhLogin(Activity context) {
        try {
            FragmentManager fragmentManager = context.getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("twLoginDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                QhLoginDialog loginDialog = new QhLoginDialog();
                fragmentTransaction.add(loginDialog, "twLoginDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Skips the tag lookup and has no catch, so each call adds another dialog and any exception
     * reaches the caller.
     */
    public void showShouquan(Activity context) {
        TwShouquanDialog shouquanDialog = new TwShouquanDialog();
        FragmentManager fragmentManager = context.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle b = new Bundle();
        shouquanDialog.setArguments(b);
        fragmentTransaction.add(shouquanDialog, "twShouquanDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }
    /**
     * User center reused under the "twUserCenterDialog" tag.
     */
    public void showUserCenter(Activity context) {
        try {
            FragmentManager fragmentManager = context.getFragmentManager();
            Fragment frag = fragmentManager.findFragmentByTag("twUserCenterDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (frag != null) {
                fragmentTransaction.show(frag);
            } else {
                fragmentTransaction.add(new TwUserCenterDialog(), "twUserCenterDialog");
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public void showWebCommon(String url) {
        // Does nothing until init data exists or when the URL is empty.
        if(InitInfo.getInstance().data==null || TextUtils.isEmpty(url)){
            return;
        }
        try {
            // A new dialog is added on every call, and "pay" is passed as its type whatever the
            // URL.
            TwWebDialog twWebDialog = new TwWebDialog();
            FragmentManager fragmentManager = mContext.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("url",url);
            bundle.putString("type","pay");
            twWebDialog.setArguments(bundle);
            fragmentTransaction.add(twWebDialog, "twwebcommon");
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends a game-defined event with the common fields, then copies only the entries whose key
     * and value are both Strings. For example {"level":"5","gold":100} sends level=5 and drops
     * gold. The response is ignored.
     */
    public void syncDataToServer(String event_name, String platform, HashMap<String, Object> extraData) {
        HttpParamsCommon paramsCommon = new HttpParamsCommon();
        paramsCommon.createCommonParams();
        paramsCommon.addParam("event_name", ""+event_name);
        paramsCommon.addParam("event_time", "" + (System.currentTimeMillis() / 1000));
        paramsCommon.addParam("event_platform", platform);
        paramsCommon.addParam("appsflyer_id", "" + AppsFlyerControl.getInstance().getTrack_appsflyerId());


        Iterator iterator = extraData.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            if (key instanceof String) {
                if (extraData.get(key) != null && extraData.get(key) instanceof String) {
                    paramsCommon.addParam(key.toString(), extraData.get(key).toString());
                }
            }
        }
        TwHttpRequestCenter.getInstance().doUploadSDKLog(paramsCommon, BaseService.SDK_NEW_LOG, new HttpRequestCallBack(){
            @Override
            public void httpRequestCallBackListener(String result) {

            }
        });
    }
    public void toastNewWork(final int responseCode, final String message) {
        // Returns when no Activity is known, since the toast needs one and must run on its UI
        // thread.
        if(UtilCom.getInfo() ==null || UtilCom.getInfo().getActivity() ==null){
            return;
        }
        UtilCom.getInfo().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String serError = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_net_error"));
                // HTTP 400 with a non-empty message shows the server's text; any other code shows
                // the tw_net_error string. For example, 400 with "sign error" shows "sign error",
                // while 500 shows the default.
                if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST && !TextUtils.isEmpty(message)) {
                    serError = message;
                }
                ToastUtils.toastShow(UtilCom.getInfo().getActivity(), serError);
            }
        });
    }
    /**
     * Sends the uid, track_type "2", the AppsFlyer id as adid, the Google advertising id and the
     * Android id to the AppsFlyer data log. The reply is only written to the log.
     */
    public void upAdjustInfo(int type){
        final String gpsAdid = GooglePlayControl.getInstance().getGAid();
        String androidId = UtilCom.getAndroidID(UtilCom.getInfo().getActivity());
        HttpParamsCommon paramsCommon = new HttpParamsCommon();
        paramsCommon.createCommonParams();
        paramsCommon.addParam("uid", ""+ TwUserInfo.getInstance().getUid());
        paramsCommon.addParam("track_type", "2");
        paramsCommon.addParam("adid", ""+ AppsFlyerControl.getInstance().getTrack_appsflyerId());
        paramsCommon.addParam("gps_adid", gpsAdid);
        paramsCommon.addParam("android_id", androidId);
        TwHttpRequestCenter.getInstance().doRequestCommon(paramsCommon, BaseService.APPSFLYER_DATA_LOG, new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String result) {
                UtilCom.tptwLog("upAdjustInfo result="+result);
            }
        });
    }
    /**
     * Maps the game's arguments onto server fields: first becomes serverID and area_name becomes
     * serverName, and the integer level and money are sent as text (roleLevelNum 35 becomes "35").
     * event_platform is "game", unlike "sdk" in eventTrack. The response is ignored.
     */
    public void upDataToServer(String eventName, String gold, String vip, int first, String area_name, String userid, String roleId, String roleName,
                               int roleLevelNum, int orderMoneyNum) {
        HttpParamsCommon paramsCommon = new HttpParamsCommon();
        paramsCommon.createCommonParams();
        paramsCommon.addParam("event_name", "" + eventName);
        paramsCommon.addParam("event_time", "" + (System.currentTimeMillis() / 1000));
        paramsCommon.addParam("appsflyer_id", "" + AppsFlyerControl.getInstance().getTrack_appsflyerId());

        paramsCommon.addParam("serverID", ""+first);
        paramsCommon.addParam("serverName", area_name);
        paramsCommon.addParam("userid", userid);
        paramsCommon.addParam("roleID", roleId);
        paramsCommon.addParam("roleName", roleName);
        paramsCommon.addParam("roleLevel", ""+roleLevelNum);
        paramsCommon.addParam("moneyNum", ""+orderMoneyNum);
        paramsCommon.addParam("event_platform", "game");

        TwHttpRequestCenter.getInstance().doUploadSDKLog(paramsCommon, BaseService.SDK_NEW_LOG, new HttpRequestCallBack(){
            @Override
            public void httpRequestCallBackListener(String result) {

            }
        });
    }

    /**
     * Merges one account into the cached list and stores the result. In a non-empty list, every
     * entry with the same name gets the new password and keeps its position; a new name goes to
     * the front. For example [a,b] plus b leaves [a,b] with b's new password, while plus c gives
     * [c,a,b]. An empty list just appends. A null list is left unchanged but is still written.
     */
    public void updataLoginInfos(LoginInfo loginInfo) {
        if (loginInfos !=null){
            if(loginInfos.size() > 0){
                boolean isExistAccount = false;
                for (int i = 0; i < loginInfos.size(); i++) {
                    if(loginInfos.get(i).getU().equals(loginInfo.getU())){
                        loginInfos.get(i).setP(loginInfo.getP());
                        isExistAccount = true;
                    }
                }
                if(!isExistAccount){
                    loginInfos.add(0,loginInfo);
                }
            }else {
                loginInfos.add(loginInfo);
            }
        }
        ImageUtils.writeAccount(new Gson().toJson(loginInfos));
    }
    /**
     * Renames the first entry named oldName and sets its new password. If no entry matches, the
     * account is merged through updataLoginInfos, which also writes, so storage is written twice
     * in that case.
     */
    public void updataLoginInfosAccountAndPwd(String oldName, LoginInfo loginInfo){
        if (loginInfos !=null){
            boolean isFind =false;
            for (int i = 0; i < loginInfos.size(); i++) {
                if(loginInfos.get(i).getU().equals(oldName)){
                    loginInfos.get(i).setU(loginInfo.getU());
                    loginInfos.get(i).setP(loginInfo.getP());
                    isFind = true;
                    break;
                }
            }
            if(!isFind){
                updataLoginInfos(loginInfo);
            }
        }
        ImageUtils.writeAccount(new Gson().toJson(loginInfos));
    }
    /**
     * Runs on a new thread. time is captured in seconds when the Runnable is built, and the same
     * value goes into both the time field and the sign, MD5 of the app key followed by that time.
     * The key comes from inital. The request posts the username to PAY_STATUE.
     */
    public void updateAcctountByUuid(final String username){
        new Thread(new Runnable() {
            long time = System.currentTimeMillis() / 1000;
            @Override
            public void run() {
                String md5Sign = MD5.getMD5String(TwBaseInfo.gAppKey + time);
                HttpParamsCommon paramsCommon = new HttpParamsCommon();
                paramsCommon.createCommonParams();
                paramsCommon.addParam("time", ""+time);
                paramsCommon.addParam("appid", TwBaseInfo.gAppId);
                paramsCommon.addParam("os", "android");
                paramsCommon.addParam("sign", md5Sign);

                paramsCommon.addParam("uname", username);
                TwHttpRequestCenter.getInstance().signErrorParams(paramsCommon);
                TwHttpUtils.getInstance().post()
                        .url(BaseService.PAY_STATUE)
                        .addMapParams(paramsCommon.getParams())
                        .build()
                        .execute(new CommomCallBack() {
                            @Override
                            public void onSignError(long time) {
                                // A sign error starts the whole call again on a new thread, with a
                                // fresh timestamp and signature.
                                updateAcctountByUuid(username);
                            }

                            @Override
                            public void onSucceed(String result, String service, TwHttpRequest request) {
                                super.onSucceed(result, service, request);
                                // A successful response is only written to the log.
                                if (result != null) {
                                    Log.e("updateAcctountByUuid", result);
                                }
                            }

                            @Override
                            public void onFailure(int responseCode, String message) {
                                super.onFailure(responseCode, message);
                            }
                        });
            }
        }).start();
    }
    /**
     * Builds a payment log message as the common pay-log prefix, then the caller's text, then the
     * current Google Play order id. It sends this as msg with app, user and SDK details. orderid
     * is added as its own field only when present. Any failure is swallowed.
     */
    public void uploadLog(String data){
        try {
            data = CommomUploadData.getCommomPayLogDataS()+data+" orderid is "+GooglePlay.getInstance().mOrderID ;
            HttpParamsCommon paramsCommon = new HttpParamsCommon();
            paramsCommon.createCommonParams();
            paramsCommon.addParam("event_name", "sdk_pay_log");
            paramsCommon.addParam("event_platform", "sdk");
            paramsCommon.addParam("event_time", "" + (System.currentTimeMillis() / 1000));
            paramsCommon.addParam("appsflyer_id", "" + AppsFlyerControl.getInstance().getTrack_appsflyerId());
            paramsCommon.addParam("version", ""+UtilCom.getOSVersion());
            paramsCommon.addParam("appid", TwBaseInfo.gAppId);
            paramsCommon.addParam("userid", ""+TwUserInfo.getInstance().getUid());
            paramsCommon.addParam("gsdkVersion", ""+TwBaseInfo.gsdkVersion);

            if(!TextUtils.isEmpty(GooglePlay.getInstance().mOrderID)){
                paramsCommon.addParam("orderid", ""+GooglePlay.getInstance().mOrderID);
            }

            paramsCommon.addParam("msg", data);

            TwHttpRequestCenter.getInstance().doUploadSDKLog(paramsCommon,BaseService.SDK_NEW_LOG, new HttpRequestCallBack() {
                @Override
                public void httpRequestCallBackListener(String result) {
                    com.eltator.mobile.log.Log.i("uploadLog"," result="+result);
                }
            });

        }catch (Throwable throwable){

        }
    }
    /**
     * Order matters. The progress dialog is made and installed through setmDialog before
     * autoLogin, because autoLogin's showDialog shows whatever mDialog holds. Style and text are
     * resolved by resource name. The float view is destroyed first, as in login.
     */
    public void userAutologin(Activity activity, String account, String password, boolean autologin){
        if (TwFloatView.getInstance() !=null){
            TwFloatView.getInstance().onDestroyFloatView();
        }
        custProgressDialog = new CustProgressDialog(activity, UtilCom.getIdByName("style", "tw_LoginDialog"),
                activity.getString(UtilCom.getIdByName("string", "tw_progress_wait")));
        TwControlCenter.getInstance().setmDialog(custProgressDialog);
        TwControlCenter.getInstance().autoLogin(activity, account, password, autologin,1);
    }
    private static final String TAG = "eltator";
    public Context mAppContext;
    /**
     * Starts true; cancelDialog sets it false and setContinue restores it.
     */
    private boolean isContinue = true;
    private int delayTime=2000;
    /**
     * Cached account list: null until getLoginInfos or setLoginInfos. Each change through this
     * class is followed by writing the whole list as JSON via ImageUtils.writeAccount.
     */
    private List<LoginInfo> loginInfos = null;
    /**
     * Holds the tip from showLoginSuccessTip so removeLoginSuccessTip can remove it.
     */
    TWLoginSuccessTip twLoginSuccessTip = null;
    boolean isPage_plat_success =false;
    String mLatestVersionName = "";

    /**
     * Private so getInstance is the only way to create the singleton.
     */
    private TwControlCenter() {
    }

}
