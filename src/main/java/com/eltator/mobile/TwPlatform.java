/*
 * Acts as the single entry point a game calls for init, login, account binding, payment, role
 * reporting and activity callbacks, and forwards most work to TwControlCenter, TwCallBack and the
 * store- and social-specific controllers. twInitSDK reads the app info, then chooses an
 * advertising-id source from the app store and from whether Google services are present. Every
 * branch that continues ends in waitGaidInitSDK, which starts the shared init through doInit.
 * Static state links separate calls: CTRL_TYPE records which flow last launched an external
 * activity so twOnActivityResult can route its result, and GETORDER_STATU blocks a second order
 * while one is open. isAPPinit, cleared in twOnDestroy, gates login and account switching until
 * init is done.
 */
package com.eltator.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.eltator.mobile.activity.LoginGooglePlay;
import com.eltator.mobile.base.CommonFunctionUtils;
import com.eltator.mobile.base.TwAppInfo;
import com.eltator.mobile.billing.GooglePlay;
import com.eltator.mobile.camearAndphoto.CamearPhotoControl;
import com.eltator.mobile.custom.CustProgressDialog;
import com.eltator.mobile.custom.NoServiceTipsDialog;
import com.eltator.mobile.floatView.TwFloatView;
import com.eltator.mobile.haiwai.AdvertisingIdClient;
import com.eltator.mobile.haiwai.FaceBookControl;
import com.eltator.mobile.haiwai.FaceBookGameRequestDialog;
import com.eltator.mobile.haiwai.FaceBookShareControl;
import com.eltator.mobile.haiwai.FirebaseControl;
import com.eltator.mobile.haiwai.GaidListener;
import com.eltator.mobile.haiwai.GooglePlayControl;
import com.eltator.mobile.haiwai.TwCallBack;
import com.eltator.mobile.huawei.HuaweiApiControl;
import com.eltator.mobile.huawei.OaidCallback;
import com.eltator.mobile.liuhai.NotchTools;
import com.eltator.mobile.liuhai.core.NotchProperty;
import com.eltator.mobile.liuhai.core.OnNotchCallBack;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.model.InitInfo;
import com.eltator.mobile.net.model.TwPayParams;
import com.eltator.mobile.net.model.TwUserExtraData;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.onestore.OnestoreApiControl;
import com.eltator.mobile.permission.PermissionApply;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.statistics.util.Util;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.IsFastClickUtils;
import com.eltator.mobile.utils.TwSPUtils;
import com.eltator.mobile.utils.UtilCom;

/**
 * Process-wide singleton, created on the first getInstance call; the constructor is private, so
 * all callers share one instance and its public fields.
 */
public class TwPlatform {
    /**
     * Orientation values callers pass to twSetScreenOrientation.
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    public static final int SCREEN_ORIENTATION_AUTO = 2;
    /**
     * Values stored in CTRL_TYPE before launching a flow, so twOnActivityResult knows who the
     * result belongs to.
     */
    public static final int CTRL_PAY = 1;
    public static final int CTRL_LOGIN = 2;
    public static final int CTRL_HUAWEI_PAY = 3;
    public static final int CTRL_FACEBOOK = 10;
    public static final int CTRL_GOOGLELOGIN = 11;
    public static final int CTRL_FACEBOOK_GAMEREQUEST = 30;
    //申请订单开始
    public static final int GETORDER_BEGIN = 3;
    //申请订单结束
    public static final int GETORDER_END = 4;
    //支付
    public static final int PAY_BEGIN = 5;
    //支付结束
    public static final int PAY_END = 6;
    //处理截屏
    public static final int SCREEN_CAPTURE = 99;
    /**
     * -1 means no flow has been recorded, so twOnActivityResult falls through to its default
     * branch unless requestCode is the Google sign-in code.
     */
    public static int CTRL_TYPE = -1;
    /**
     * Starts at 0. twPay sets it to GETORDER_BEGIN and refuses any new order while it holds that
     * value, so it has to be moved off GETORDER_BEGIN when an order ends, or every later payment
     * is rejected with -62.
     */
    public static int GETORDER_STATU;
    public static int PAY_STUTE = -2;

    /*** 拍照的请求码*/
    public static final int CODE_CAMERA_REQUEST = 0x15;
    /*** 打开相册的请求码*/
    public static final int CODE_GALLERY_REQUEST = 0x16;
    /*** 裁剪的请求码*/
    public static final int CODE_RESULT_REQUEST = 0x17;
    public static final int CODE_HUAWEI_SIGIN = 0x1F;

    private  boolean isFaceBook = false;
    private static TwPlatform commplatform;
    private Dialog mDialog=null;


    private String TAG="eltator";


    /**
     * Built in twInitSDK before that method reads LoginGooglePlay.googleserviceFlag.
     */
    LoginGooglePlay loginGooglePlay;

    /**
     * 是否已初始化
     */
    public boolean isAPPinit=false;
    /**
     * Overwritten by each twSubmitExtendData call, even when no user is logged in.
     */
    public TwUserExtraData mExtraData=new TwUserExtraData();
    public boolean isOpenFloatView =false;


    public static int tongJiType =1;

    public static int sdkType  = 1;


    /**
     * Subject keys compared with getSdkSubject, which decides whether some login and init branches
     * run.
     */
    public static String TW_SUBJECT = "TW_SUBJECT";
    public static String TW_DHC_SUBJECT = "TW_DHC_SUBJECT";
    public static String TW_DHP_SUBJECT = "TW_DHP_SUBJECT";
    public static String QH_SUBJECT = "QH_SUBJECT";
    public static final int REQ_CODE_LOGIN = 2001;
    public boolean isEventTrack=true;
    public boolean isOpenAppsFLyer = true;
    /**
     * Incremented by chooselogin on each auto-login attempt; once it reaches 2, auto-login is
     * skipped and the login dialog is shown instead.
     */
    public int iAutoLogincount = 0;
    public int giftLevel = 1;


    /**
     * Mirrors the last value passed to setLiuHai, which onWindowFocusChanged drives from hasFocus.
     */
    public boolean isHaveLiuHai=false;
    public static TwPlatform getInstance() {
        if (commplatform == null) {
            commplatform = new TwPlatform();
        }
        return commplatform;
    }

    private TwPlatform() {

    }

    public boolean isFaceBook() {
        return isFaceBook;
    }

    public void setFaceBook(boolean faceBook) {
        isFaceBook = faceBook;
    }


    /**
     * 初始化SDK
     *
     * @param activity
     * @param callBackListener    回调
     */
    public void twInitSDK(final Activity activity, final TwCallBack.TwCallBackListener callBackListener) {
        // Orientation is applied before anything else, so any dialog shown during init uses it.
        TwControlCenter.getInstance().applyScreenOrientation(activity);
        // Must run before the store checks below, which read TwBaseInfo.gAppStore; initAppInfo
        // passes the store name to TwControlCenter.inital, falling back to "google".
        initAppInfo(activity);
        loginGooglePlay=new LoginGooglePlay(activity);
        // Without Google services, or on the huawei store, the IMEI is recorded as the device id.
        if(!LoginGooglePlay.googleserviceFlag||"huawei".equals(TwBaseInfo.gAppStore)) {//不存谷歌框架
            UtilCom.setIMEI(activity);
        }
        // The game's listener is registered here, before any path below that may report results to
        // it.
        TwCallBack.getInstance().setEltatorCallback(activity, callBackListener);
        UtilCom.setIsOpenBuglyLog(false);
        GooglePlay.getInstance().initGoogle(activity);
        ImageUtils.setImageFilePath(activity);
        TwBaseInfo.paramOut();
        if("huawei".equals(TwBaseInfo.gAppStore)){
            HuaweiApiControl.getInstance().invokeInit(activity);
            if (!LoginGooglePlay.googleserviceFlag) {
                // API 29 and above take the asynchronous OAID path; older versions continue init
                // without an ad id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//Android 10及以上获取oaid
                    initOaid(activity);
                } else {
                    waitGaidInitSDK(activity);
                }
            } else {
                //通过谷歌框架获取googleid
                if(!TextUtils.isEmpty(UtilCom.getGaid())){
                    waitGaidInitSDK(activity);
                }else{
                    // The callback ignores googleId and only resumes init, so init waits only for
                    // the ad-id lookup to call back, whatever the result.
                    AdvertisingIdClient.doInitGoogleAdId(new GaidListener() {
                        @Override
                        public void getGaid(String googleId) {
                            waitGaidInitSDK(activity);
                        }
                    });
                }
            }
        }else {
            if(LoginGooglePlay.googleserviceFlag) {
                //通过谷歌框架获取googleid
                if(!TextUtils.isEmpty(UtilCom.getGaid())){
                    waitGaidInitSDK(activity);
                }else{
                    AdvertisingIdClient.doInitGoogleAdId(new GaidListener() {
                        @Override
                        public void getGaid(String googleId) {
                            waitGaidInitSDK(activity);
                        }
                    });
                }
            }else{
                // Without Google services, the TW_DHC subject blocks the game with a dialog, and
                // every other subject continues init without an ad id.
                if(TW_DHC_SUBJECT.equals(getSdkSubject())){//没有安装谷歌框架结束游戏
                    forbidEnterGame(activity);
                    // Returning here also skips the onestore init below.
                    return;
                }else{
                    waitGaidInitSDK(activity);
                }
            }
        }
        // Runs whether or not the ad-id step above is still pending, so onestore init does not
        // wait for waitGaidInitSDK.
        if("onestore".equals(TwBaseInfo.gAppStore)){//onestore初始化
            OnestoreApiControl.getInstance().invokeInitOnestore(activity);
        }
    }

    public void sdkEventTrack(final Activity activity, final String eventName){
        TwControlCenter.getInstance().eventTrack(activity,eventName);
    }

    /**
     * 登录界面
     *
     * @param activity
     */
    public void twLogin(final Activity activity) {
        // With no network the call returns with no callback to the game.
        if (!CommonFunctionUtils.isNetWorkAvailable(activity)) {
            return;
        }
        if (activity == null) {
            android.util.Log.e(TAG, "activity. null");
            return;
        }
        TwCallBack.getInstance().eltatorLogin(activity);
    }

    /**
     * 注册账号
     *
     * @param activity
     */
    public void twRegister(final Context activity) {
        TwControlCenter.getInstance().register(activity);
    }

    /**
     * 注销
     *
     * @param activity
     */
    public void twLogout(final Activity activity) {
        android.util.Log.v("twplatform", "twLogout  ");
        TwCallBack.getInstance().logout(activity);
    }

    /**
     * 注销
     *
     * @param context
     * @param listener
     */
    public void twLogout(final Context context, EltaTorCallBackListener.OnCallbackListener listener) {
        TwControlCenter.getInstance().logout(context, listener);
    }


    /**
     * 游戏角色登陆
     *
     * @param activity
     */
    public void gameLogin(Activity activity) {
        // The account and password come from stored preferences. If either is empty a fast
        // registration runs; if both are present, an auto-login runs with the auto flag set to
        // true.
        String uid=ImageUtils.getStringKeyForValue(activity,"eltator_account");
        String passwod=ImageUtils.getStringKeyForValue(activity,"eltator_password");
        if(TextUtils.isEmpty(uid)||TextUtils.isEmpty(passwod)){
            //注册
            TwControlCenter.getInstance().fastRegister();
        }else{
            //登录
            TwControlCenter.getInstance().userAutologin(activity, uid, passwod,true);
        }
    }

    /**
     * 打开GP商店
     *
     * @param activity
     */
    public void fhwf_openGpShop(Activity activity){
        TwControlCenter.getInstance().openGpShop(activity);
    }

    /**
     * 忘记密码界面
     */
    public void twEnterForgetPwdCenter(final Context activity) {
        TwControlCenter.getInstance().enterForgetPwAccountCenter(activity);
    }

    /**
     * 创建订单
     *
     * @param activity
     * @param params
     */
    public void twPay(final Activity activity, TwPayParams params) {
        // A second call within 1000 ms only shows a toast; unlike the refusals below, it does not
        // call onPayResult.
        if (IsFastClickUtils.isFastClick(1000)) {
            ToastUtils.toastShow(activity, activity.getString(UtilCom.getIdByName(activity, "string", "tw_donot_order")));
            return;

        }
        // Payment requires a logged-in uid. The params are stamped with the current user name,
        // game id and platform before ordering.
        if (!TextUtils.isEmpty(TwUserInfo.getInstance().getUid())) {
            params.setUserName(TwUserInfo.getInstance().getUserName());
            params.setGameId(TwBaseInfo.gAppId);
            params.setPlat("Android");

            //进行下单
            if (GETORDER_STATU != GETORDER_BEGIN) {
                GETORDER_STATU = GETORDER_BEGIN;
                TwCallBack.getInstance().doPay(activity, params);

            } else {
                ToastUtils.toastShow(activity, activity.getString(UtilCom.getIdByName(activity, "string", "tw_donot_order")));
                // The same -62 code is sent for a duplicate order and for a missing login, so the
                // game cannot tell the two apart from the code alone.
                TwCallBack.getInstance().getCallBackListener().onPayResult(-62);
            }
            android.util.Log.i("eltator", "productId  :  " + params.getProductId() + " roleId :"+params.getRoleId()+" roleName : "+params.getRoleName());
        } else {
            ToastUtils.toastShow(activity, activity.getString(UtilCom.getIdByName(activity, "string", "tw_please_login")));
            TwCallBack.getInstance().getCallBackListener().onPayResult(-62);
        }
    }

    /**
     * 绑定google
     * @param context
     */
    public void bindGoogle(Activity context){
        // An account already tied to a third-party login has a user name of the provider prefix
        // plus uid. For example, uid "123" with user name "google123" stops here with the Google
        // toast.
        String userName=TwUserInfo.getInstance().getUserName();
        String google = "google" + TwUserInfo.getInstance().getUid();
        String facebook="fb"+ TwUserInfo.getInstance().getUid();
        if (google.equals(userName)) {
            ToastUtils.toastShow(context, "该账号已绑定google");
            return;
        }
        if (facebook.equals(userName)) {
            ToastUtils.toastShow(context, "该账号已绑定facebook");
            return;
        }
        // Signing out and zeroing loginCount makes the next sign-in start from a clean state; an
        // exception is only printed, so binding still goes ahead.
        try {
            LoginGooglePlay.signOut();
            GooglePlayControl.getInstance().loginCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the login dialog fragment. createAccount "0" marks a bind flow, while the
        // auto-login paths in chooselogin set "1".
        TwControlCenter.getInstance().removeFragment(context, "twLoginDialog");
        TwBaseInfo.createAccount = "0";
        // Passing false forces the interactive Google sign-in instead of reusing a stored token.
        TwPlatform.getInstance().googlelogin(false);
        sdkEventTrack(context,"sdk_button_gg");
    }

    /**
     * 绑定facebook
     * @param context
     */
    public void bindFaceBook(Activity context){
        // Same bound-account checks as bindGoogle in the opposite order; the Facebook session is
        // logged out before a fresh, non-automatic Facebook login.
        String userName=TwUserInfo.getInstance().getUserName();
        String google = "google" + TwUserInfo.getInstance().getUid();
        String facebook="fb"+ TwUserInfo.getInstance().getUid();

        if (facebook.equals(userName)) {
            ToastUtils.toastShow(context, "该账号已绑定"+"facebook");
            return;
        }
        if (google.equals(userName)) {
            ToastUtils.toastShow(context, "该账号已绑定"+"google");
            return;
        }
        FaceBookControl.getInstance().facebookLogout();
        TwControlCenter.getInstance().removeFragment(context, "twLoginDialog");
        TwBaseInfo.createAccount = "0";
        FaceBookControl.getInstance().loginFacebook(false);
        sdkEventTrack(context, "sdk_button_fb");
    }

    /**
     * 绑定账号
     * @param context
     */
    public void showPlatAccount(Activity context){
        // Opens the account-upgrade screen only for accounts not already tied to Google or
        // Facebook, using the same user-name test.
        String userName=TwUserInfo.getInstance().getUserName();
        String google = "google" + TwUserInfo.getInstance().getUid();
        String facebook="fb"+ TwUserInfo.getInstance().getUid();
        if (google.equals(userName)) {
            ToastUtils.toastShow(context, "该账号已绑定google");
            return;
        }
        if (facebook.equals(userName)) {
            ToastUtils.toastShow(context, "该账号已绑定facebook");
            return;
        }
        TwControlCenter.getInstance().enterAccountUpgrade(context);
    }

    /**
     * 弹出客服页面
     */
    public void showCustomerService(final Activity context) {

        // Taps within 300 ms of the previous one are dropped.
        if(IsFastClickUtils.isFastClick(300)){
            android.util.Log.e(TAG, "多次点击，返回...................");
            return;
        }

        if(context==null){
            android.util.Log.e(TAG, "context. null");
            return;
        }

        // The uid is read inside the runnable, so the login check uses the state at the time the
        // UI thread runs it.
        context.runOnUiThread(new Runnable() {
            public void run() {
                if (!TextUtils.isEmpty(TwUserInfo.getInstance().getUid())) {
                    TwControlCenter.getInstance().showKF(context);

                } else {
                    //取出提示用语！！！
                    String tip = context.getString(UtilCom.getIdByName(context,"string","tw_please_login"));
                    ToastUtils.toastShow(context, tip);
                }
            }
        });
    }

    /**
     * 用户中心
     */
    public void showUserCenter(final Activity context) {

        if(IsFastClickUtils.isFastClick(300)){
            android.util.Log.e(TAG, "多次点击，返回...................");
            return;
        }

        if(context==null){
            android.util.Log.e(TAG, "context. null");
            return;
        }

        context.runOnUiThread(new Runnable() {
            public void run() {
                if (!TextUtils.isEmpty(TwUserInfo.getInstance().getUid())) {
                    TwControlCenter.getInstance().showUserCenter(context);

                } else {
                    //取出提示用语！！！
                    String tip = context.getString(UtilCom.getIdByName(context,"string","tw_please_login"));
                    ToastUtils.toastShow(context, tip);
                }
            }
        });
    }


    /**
     * 切换账号
     *
     * @param activity
     */
    public void switchAccount(Activity activity) {
        // Uses the same 300 ms throttle as the other buttons.
        if(IsFastClickUtils.isFastClick(300)){
            android.util.Log.e(TAG, "多次点击，返回...................");
            return;
        }

        // Before init completes, a device without Google services gets the blocking exit dialog.
        // Otherwise init is restarted and this call ends without switching, so the game must call
        // again once init finishes.
        if(!isAPPinit){//初始化未完成,安装了谷歌框架才重新初始化
            if(!LoginGooglePlay.googleserviceFlag){
                forbidEnterGame(activity);
                return;
            }
            ToastUtils.toastShow(activity,activity.getString(UtilCom.getIdByName(activity, "string", "tw_init_tip")));
            TwControlCenter.getInstance().doInit(activity);
            return;
        }
        TwCallBack.getInstance().onSwitchAccountResult(activity);
    }

    /**
     * 提交扩展信息
     *
     * @param userExtraData
     */
    public void twSubmitExtendData(TwUserExtraData userExtraData) {
        // Everything after this assignment runs only for a logged-in uid.
        mExtraData=userExtraData;
        if (!TextUtils.isEmpty(TwUserInfo.getInstance().getUid())) {
            Log.i(TAG,"event_name : " +userExtraData.getEvent_name());
            // Each role field is saved to preferences or removed when absent, so stale values from
            // a previous role do not persist.
            if (userExtraData.getRoleId() != null) {
                TwSPUtils.put(TwBaseInfo.gContext.getApplicationContext(), "roleId", userExtraData.getRoleId());
            } else {
                TwSPUtils.remove(TwBaseInfo.gContext.getApplicationContext(), "roleId");
            }
            if (userExtraData.getRoleName() != null) {
                TwSPUtils.put(TwBaseInfo.gContext.getApplicationContext(), "roleName", userExtraData.getRoleName());
            } else {
                TwSPUtils.remove(TwBaseInfo.gContext.getApplicationContext(), "roleName");
            }

            // A serverId of 0 counts as absent; for example, serverId 0 removes the stored
            // "serverId" key.
            if (userExtraData.getServerId() != 0) {
                TwSPUtils.put(TwBaseInfo.gContext.getApplicationContext(), "serverId", userExtraData.getServerId());
            } else {
                TwSPUtils.remove(TwBaseInfo.gContext.getApplicationContext(), "serverId");
            }
            if (userExtraData.getServerName() != null) {
                TwSPUtils.put(TwBaseInfo.gContext.getApplicationContext(), "serverName", userExtraData.getServerName());
            } else {
                TwSPUtils.remove(TwBaseInfo.gContext.getApplicationContext(), "serverName");
            }
            // Sends the event, role and money data to the server on every submit, not only for
            // game_enter.
            TwControlCenter.getInstance().upDataToServer(userExtraData.getEvent_name(), TwBaseInfo.gAppId, "1",
                    userExtraData.getServerId(), userExtraData.getServerName(), TwUserInfo.getInstance().getUid(),
                    userExtraData.getRoleId(), userExtraData.getRoleName(),
                    userExtraData.getRoleLevel(), userExtraData.getMoneyNum());

            // On entering the game, pending in-app purchases from earlier sessions are consumed
            // for the active store, and Google orders the server has not confirmed are re-sent.
            if("game_enter".equals(userExtraData.getEvent_name())) {
                GooglePlay.getInstance().consumeAsyncInApp();
                com.eltator.mobile.orderSyn.Budan.getInstance().startSynOrder(1);
                if("huawei".equals(TwBaseInfo.gAppStore)){//华为支付查询未发放的商品进行消耗
                    HuaweiApiControl.getInstance().invokeQueryPurchases(UtilCom.getInfo().getActivity(),"");
                }
                if("onestore".equals(TwBaseInfo.gAppStore)) {
                    OnestoreApiControl.getInstance().consumeAsyncInApp();
                }

            }
            // Firebase receives the uid and role properties on every submit; the role level is
            // turned into a string first.
            FirebaseControl.getInstance().setUserId(TwUserInfo.getInstance().getUid());
            FirebaseControl.getInstance().setUserProperty("roleid", userExtraData.getRoleId());
            FirebaseControl.getInstance().setUserProperty("rolename", userExtraData.getRoleName());
            FirebaseControl.getInstance().setUserProperty("rolelevel", ""+userExtraData.getRoleLevel());
        }
    }

    /**
     * 打印sdk版本信息
     */
    public void twPrintVersion() {
        // The version text also appears in initAppInfo's setSdkVersion, so both have to be changed
        // together.
        Log.i("eltator","sdk version is v1.2.1");
    }

    /**
     * 设置横竖屏
     *
     * @param orientation 横竖屏,LANDSCAPE or PORTRAIT
     */
    public void twSetScreenOrientation(int orientation) {
        TwControlCenter.getInstance().setScreenOrientation(orientation);
    }


    /**
     * 初始化AppInfo信息
     *
     * @param activity
     */
    public void initAppInfo(Activity activity) {
        // The app id is read from manifest metadata as an int and turned into a string. The
        // "appstore" string resource chooses the store and falls back to "google" when empty.
        TwAppInfo appInfo = new TwAppInfo();
        appInfo.setActivity(activity);
        appInfo.setCtx(activity);
        appInfo.setAppId(""+Util.getIntFromMateData(activity, "TPLAY_APP_ID"));
        appInfo.setAppKey(""+Util.getStringFromMateData(activity, "TPLAY_APP_KEY"));
        appInfo.setAppStore(TextUtils.isEmpty(Util.getString(activity, "appstore"))?"google":Util.getString(activity, "appstore"));
        appInfo.setSdkVersion("v1.2.1");
        TwControlCenter.getInstance().inital(appInfo);
    }

    public void showDialog(Activity activity) {
        // The dialog is handed to TwControlCenter, which owns showing it, so a later dismiss goes
        // through that shared reference.
        CustProgressDialog dialog = new CustProgressDialog(activity, UtilCom.getIdByName("style","tw_LoginDialog"),activity.getString( UtilCom.getIdByName("string","tw_progress_wait")), true);
        TwControlCenter.getInstance().setmDialog(dialog);
        TwControlCenter.getInstance().showDialog();
    }



    /**
     * 自动登录
     * @return
     */
    public boolean twIsAutoLogin(Context context) {
        return TwControlCenter.getInstance().isAutoLogin(context);
    }


    /**
     * Gaining focus applies full-screen notch mode and losing focus applies the non-notch mode,
     * through setLiuHai.
     */
    public void onWindowFocusChanged(final Activity activity, boolean hasFocus) {

        setLiuHai(activity,hasFocus);
    }

    /**
     * 获取渠道主体
     */
    public String getSdkSubject() {
        Log.d("eltator","FLAVOR_NAME is qianhongh5");
        return QH_SUBJECT;
    }


    public void chooselogin(final Activity context, final boolean isAtuo){

        // The 300 ms throttle applies only to automatic calls; manual calls are never dropped
        // here.
        if(IsFastClickUtils.isFastClick(300)&&isAtuo){
            android.util.Log.e(TAG, "多次点击，返回...................");
            return;
        }

        // Uses the same init gate as switchAccount: no Google services means the exit dialog,
        // otherwise init is retried and login waits for another call.
        if(!isAPPinit){//初始化未完成
            if(!LoginGooglePlay.googleserviceFlag){
                forbidEnterGame(context);
                return;
            }
            ToastUtils.toastShow(context,context.getString(UtilCom.getIdByName(context, "string", "tw_init_tip")));
            TwControlCenter.getInstance().doInit(context);
            return;
        }
        if(context !=null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The shared activity and context are updated first, so the dialogs and logins
                    // started below use the caller's activity.
                    UtilCom.getInfo().setActivity(context);
                    UtilCom.getInfo().setCtx(context);
                    TwControlCenter.getInstance().setContext(context);
                    // If required permissions are missing, the request is shown and this call
                    // ends; login must be started again after it is granted.
                    if(!PermissionApply.getInstance().checkSDkMustP(context)){
                        PermissionApply.getInstance().checkAll(context);
                        return;
                    }
                    //开始登录等操作
                    if(UtilCom.getInfo()!=null){
                        TwControlCenter.getInstance().eventTrack(context,"sdk_page_plat_success");
                        // A double tap or missing network ends the call silently after the
                        // tracking event has already been sent.
                        if (Util.isFastDoubleClick(context)) {
                            return;
                        }
                        if (!CommonFunctionUtils.isNetWorkAvailable(context)) {
                            return;
                        }
                        //清除之前登录状态
                        if(!TW_DHC_SUBJECT.equals(getInstance().getSdkSubject())) {
                            clearLoginStatus(context);
                        }
                        //判断自动登录,并且少于2次
                        if (isAtuo&&iAutoLogincount<2) {
                            iAutoLogincount++;
                            String loginType=ImageUtils.getStringKeyForValue(context,"eltator_type");
                            if(loginType.equals("1")||loginType.equals("2")){//账号密码登录
                                String account = TwControlCenter.getInstance().getAccount(context);
                                final String password = ImageUtils.getStringKeyForValue(context, "eltator_password");
                                // Any Throwable from the password auto-login is only printed, so
                                // the user gets neither a login nor a dialog in that case.
                                try {
                                    if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                                        TwControlCenter.getInstance().userAutologin(context, account, password,isAtuo);
                                    }else{
                                        showTwChooseLoginDialog(context);
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }else if(loginType.equals("3")){//facebook
                                // createAccount "1" marks an automatic login, as opposed to the
                                // "0" set by the bind flows.
                                TwBaseInfo.createAccount="1";
                                FaceBookControl.getInstance().loginFacebook(isAtuo);
                            } else if (loginType.equals("4")) {//google
                                // loginCount is zeroed so the Google auto-login starts its retry
                                // count from scratch.
                                GooglePlayControl.getInstance().loginCount = 0;
                                TwBaseInfo.createAccount = "1";
                                googlelogin(isAtuo);
                            } else {
                                showTwChooseLoginDialog(UtilCom.getInfo().getActivity());
                            }

                        } else {
                            showTwChooseLoginDialog(UtilCom.getInfo().getActivity());
                        }

                    }
                }
            });
        }else{
            Log.i(TAG,"chooselogin content null");
        }
    }

    /**
     * The float view is started on the UI thread, so this may be called from any thread that holds
     * the activity.
     */
    public void startFloatViewService( final Activity context){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TwFloatView.getInstance().startFloatView(context);
            }
        });


    }

    /**
     * Tapping the dialog finishes the activity and then ends the whole process, so nothing after a
     * forbidEnterGame call should be expected to run once the user taps.
     */
    public void forbidEnterGame(Activity context){
        final NoServiceTipsDialog dialog=NoServiceTipsDialog.getInstance(context);
        dialog.setListner(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                dialog.dismiss();
                //关掉当前页面
                context.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        dialog.show();
    }

    public void clearLoginStatus(Activity context){
        TwCallBack.getInstance().clearLoginStatus(context);
    }

    /**
     * CTRL_TYPE is set first so twOnActivityResult sends the sign-in result to GooglePlayControl,
     * and the float view is removed before the sign-in UI appears.
     */
    public void googlelogin(boolean isAtuo){
        CTRL_TYPE = CTRL_GOOGLELOGIN;
        if(TwFloatView.getInstance()!=null) {
            TwFloatView.getInstance().onDestroyFloatView();
        }

        // Automatic mode uses the stored Google uid and token for a server-side login; if either
        // is missing it falls back to the interactive sign-in, as manual mode always does.
        if(isAtuo){
            String userName= ImageUtils.getStringKeyForValue(UtilCom.getInfo().getActivity(), "eltator_google_uid");
            String passwod=ImageUtils.getStringKeyForValue(UtilCom.getInfo().getActivity(),"eltator_google_token");
            if(TextUtils.isEmpty(userName)||TextUtils.isEmpty(passwod)){//自动登录,如果信息为空则普通登录
                LoginGooglePlay.getInstent().login();
            }else {//自动登录
                GooglePlayControl.getInstance().autoLogin(userName, passwod);
            }
        }else{//普通登录
            LoginGooglePlay.getInstent().login();
        }
    }

    /**
     * Returns silently on a null activity; otherwise opens the same login entry as twLogin.
     */
    public void showTwChooseLoginDialog(Activity activity) {
        if(activity==null){
            return;
        }
        TwPlatform.getInstance().twLogin(activity);
    }

    public void showFacebookSocial(){
        // Opens the page only when init data has loaded and carries a non-empty share URL.
        if(InitInfo.getInstance().data!=null&&! TextUtils.isEmpty(InitInfo.getInstance().data.getFb_share_url())) {
            TwControlCenter.getInstance().showWebCommon(InitInfo.getInstance().data.getFb_url());
        }
    }
    public void showFacebookGroup(){
        TwControlCenter.getInstance().requestFacebookGroup();
    }

    /**
     * Stores the login type that chooselogin reads to choose its auto-login route.
     */
    public void setLoginType(Activity activity,String type) {
        ImageUtils.setSharePreferences(activity,"eltator_type",type);
    }

    public void setLijihaopingType(Activity activity,String type) {
        ImageUtils.setSharePreferences(activity, "share_liji_haoping", type);
    }
    /**
     * 设置刘海屏全屏显示
     * @param activity
     * @param iHave
     */
    public void setLiuHai(final Activity activity,boolean iHave) {
        isHaveLiuHai=iHave;
        if(iHave) {
            NotchTools.getFullScreenTools().fullScreenUseStatusForActivityOnCreate(activity, new OnNotchCallBack() {
                @Override
                public void onNotchPropertyCallback(NotchProperty notchProperty) {
                    android.util.Log.v(TAG,"iHave true onNotchPropertyCallback");


                }
            });
        }else {
            android.util.Log.v(TAG,"iHave false onNotchPropertyCallback");
            NotchTools.getFullScreenTools().fullScreenDontUseStatusForActivityOnCreate(activity);
        }

    }

    public void showGiftCenter(){
        TwControlCenter.getInstance().showGiftCenter();
    }

    /**
     * 谷歌广告等待初始化SDK完成
     */
    public void waitGaidInitSDK(Activity activity){
        if(activity!=null) {
            TwLoginControl.getInstance().init(activity);
            TwControlCenter.getInstance().uploadLog("initGoogle");
            TwControlCenter.getInstance().eventTrack(activity, "sdk_install");
            GooglePlay.getInstance().installReferrerConnect();
            TwControlCenter.getInstance().doInit(activity);
        }
    }

    /**
     * Routing depends on the last value stored in CTRL_TYPE as well as on requestCode. A pending
     * payment flow swallows every result, and the Google sign-in code is handled even when
     * CTRL_TYPE says otherwise.
     */
    public void twOnActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("eltator","twOnActivityResult");
        Log.i("eltator","CTRL_TYPE : "+CTRL_TYPE);
        if (CTRL_TYPE == CTRL_PAY) {
            return;
        }
        if (CTRL_TYPE == CTRL_GOOGLELOGIN || requestCode == LoginGooglePlay.RC_SIGN_IN) {
            // The Intent is parsed by the Google sign-in API and the result goes to
            // GooglePlayControl, which finishes the login.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            GooglePlayControl.getInstance().handleSignInResult(result);
            return;
        }
        switch (CTRL_TYPE) {
            case CTRL_FACEBOOK://facebook登录
                FaceBookControl.getInstance().setFacebookCallBack(requestCode, resultCode, data);
                break;
            // These cases compare CTRL_TYPE against the photo request codes 0x15 to 0x17, that is
            // 21 to 23, so the photo flow must store its code in CTRL_TYPE to be routed here.
            case CODE_CAMERA_REQUEST:
            case CODE_GALLERY_REQUEST:
            case CODE_RESULT_REQUEST://裁剪
                CamearPhotoControl.getInstance().onActivityResult(requestCode,resultCode,data);
                break;
            case CTRL_FACEBOOK_GAMEREQUEST:
                // The Facebook game-request callback manager may not exist yet, so the result is
                // passed on only when it does.
                if (FaceBookGameRequestDialog.getInstance().callbackManager != null) {
                    FaceBookGameRequestDialog.getInstance().callbackManager.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                // Any other result goes to Huawei only on the huawei store, to deliver payment
                // results; on other stores it is dropped.
                if("huawei".equals(TwBaseInfo.gAppStore)) {//华为支付订单结果回调
                    HuaweiApiControl.getInstance().invokeOnActivityResult(UtilCom.getInfo().getActivity(), requestCode, resultCode, data);
                }
                break;
        }

    }


    /**
     * These lifecycle hooks do nothing, so forwarding them from the host activity has no effect.
     */
    public void twOnConfigurationChanged(Configuration newConfig) {
    }

    public void twOnNewIntent(Intent intent) {

    }

    public void twOnPause(Activity activity) {

    }

    /**
     * Clearing isAPPinit makes chooselogin and switchAccount run init again if the activity is
     * created again.
     */
    public void twOnDestroy(Activity activity) {
        TwFloatView.getInstance().onDestroyFloatView();
        GooglePlay.getInstance().onDestroy(activity);
        TwPlatform.getInstance().isAPPinit=false;
    }


    public void twOnResume(final Activity activity) {
        // After a login error, resume does neither the user-info refresh nor the language check.
        if(TwBaseInfo.isLoginError) {
            return;
        }

        // Handler() with no arguments binds to the calling thread's Looper, so this must be called
        // on the main thread. After 3000 ms, user info is requested only if an account and
        // password are stored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                //判断最后一个游戏使用用户
                String uid=ImageUtils.getStringKeyForValue(activity,"eltator_account");
                String passwod=ImageUtils.getStringKeyForValue(activity,"eltator_password");
                if(!TextUtils.isEmpty(uid)&&!TextUtils.isEmpty(passwod))//请求用户信息
                    TwHttpRequestCenter.getInstance().requestUserInfo(activity);

            }
        },3000);

        // When the device language differs from the one UtilCom recorded, for example "en" versus
        // "ko", UtilCom's language is reset from the activity.
        String currentLanguage = activity.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        if (currentLanguage == null) {
            return;
        }
        if(!UtilCom.getSystemLang().equals(currentLanguage)){
            UtilCom.setSystemLang(activity);
        }
    }


    public void twOnRestart() {
    }

    public void twOnStop() {
    }

    public void twOnSaveInstanceState(Bundle outState) {
    }



    /**
     * The OAID lookup runs on a new thread, and init continues only through oaidCallback.
     */
    private void initOaid(final Activity activity) {
        new Thread(){
            @Override
            public void run() {
                HuaweiApiControl.getInstance().invokeOaidMethod(activity,oaidCallback);
            }
        } .start();
    }

    /**
     * On success the OAID is stored and init resumes with the shared activity. On failure only a
     * toast appears, so init does not continue until twInitSDK is called again.
     */
    private OaidCallback oaidCallback = new OaidCallback() {
        @Override
        public void onSuccuss(String oaid, boolean limitAdTrackingEnabled) {
            Log.d(TAG, "oaid is "+oaid+" limitAdTrackingEnabled is "+limitAdTrackingEnabled);
            UtilCom.oaid = oaid;
            waitGaidInitSDK(UtilCom.getInfo().getActivity());
        }
        @Override
        public void onFail(String errMsg) {
            Log.d(TAG, "oaid is get fail ,msg = "+errMsg);
            ToastUtils.toastShow(UtilCom.getInfo().getActivity(),"未安装华为服务");
        }
    };

    /**
     * 是否当前界面,只有当本页才展示弹框
     * @return
     */
    private boolean isShowForActivity(Activity activity) {
        // Returns true only for the three host activity class names listed; any other activity,
        // including subclasses of those, gives false.
        String name = activity.getClass().getName();
        if ( "game.tplay.com.tw_oversea_sdk_dev.QHMainActivity".equals(name) ||
                "game.tplay.com.tw_oversea_sdk_dev.TWMainActivity".equals(name) ||
                "game.tplay.com.tw_oversea_sdk_dev.QHWebMainActivity".equals(name)) {
            return true;
        }
        return false;
    }

    public void twInitFacebook(Activity activity) {
        // Facebook is initialised only when the facebook_app_id string resource is non-empty.
        if(TextUtils.isEmpty(Util.getString(activity,"facebook_app_id"))){
            return;
        }
        FaceBookControl.getInstance().initFaceBook(activity);
    }

    public void twFBsharelink(Activity activity,String contentUrl, String quote, String hashTags) {
        FaceBookShareControl.getInstance().sharelink(activity,contentUrl, quote, hashTags);
    }
}
