/*
 * Runs Facebook login and turns it into a platform account. initFaceBook must run first: it stores
 * the activity, creates the shared callbackManager and registers the LoginManager callback. The
 * host activity must then forward onActivityResult through setFacebookCallBack, or that callback
 * never fires. A successful login goes to getGraphuser, which fetches token_for_business, caches
 * uid, token and that value in shared preferences, and calls autoLogin; loginFacebook(true) skips
 * the dialog when all three are cached. autoLogin posts them with the device id to doThirdLogin,
 * fills TwUserInfo from the reply and notifies the TwCallBack listener, which also gets null on
 * cancel or failure.
 */
package com.eltator.mobile.haiwai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.custom.CustProgressDialog;
import com.eltator.mobile.floatView.TwFloatView;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.UtilCom;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookControl {

    private static FaceBookControl mInstance;

    private CustProgressDialog mProgressdialog;
    /**
     * Set only by initFaceBook and read by loginFacebook, getGraphuser, autoLogin and
     * startFloatViewService, so it is null until initFaceBook has run.
     */
    private Activity mActivity;
    private String TAG = "eltator";

    /**
     * Static and shared by initCallbackManager, initFaceBook and setFacebookCallBack; whichever of
     * the two init methods ran last decides what activity results reach.
     */
    public static CallbackManager callbackManager;

    private FaceBookControl() {
    }

    public static FaceBookControl getInstance() {
        if (mInstance == null) {
            synchronized (FaceBookControl.class) {
                if (mInstance == null) {
                    mInstance = new FaceBookControl();
                }
            }
        }

        return mInstance;
    }


    /**
     * Lets a login error be retried once. initFaceBook resets it, the first onError sets it and
     * retries in web-only mode, and a second error reports failure.
     */
    boolean isfirstFail = false;

    /**
     * Replaces the shared callbackManager without registering any login callback. If it is called
     * after initFaceBook, setFacebookCallBack forwards results to a manager that no longer
     * delivers them to the login handler.
     */
    public static CallbackManager initCallbackManager(Activity activity) {
        if(!FacebookSdk.isInitialized()){
            FacebookSdk.sdkInitialize(activity);
        }

        callbackManager = CallbackManager.Factory.create();
        return callbackManager;
    }

    public void initFaceBook(final Activity activity) {
        mActivity = activity;
        isfirstFail = false;

        if(!FacebookSdk.isInitialized()){
            FacebookSdk.sdkInitialize(activity);
        }

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // Marks the session as a Facebook login and moves the shared CTRL_TYPE to
                        // CTRL_LOGIN before the Graph request starts.
                        TwPlatform.getInstance().setFaceBook(true);
                        TwPlatform.CTRL_TYPE = TwPlatform.CTRL_LOGIN;

                        // Continues only when the result carries a token and a user id. Otherwise
                        // it just logs, and the TwCallBack listener is never told.
                        if(null!=loginResult&&null!=loginResult.getAccessToken()&&null!=loginResult.getAccessToken().getUserId()&&null!=loginResult.getAccessToken().getToken()){
                            getGraphuser(loginResult);
                        }else {
                            android.util.Log.e(TAG,"null=arg0||null!=arg0.getAccessToken()||null!=arg0.getAccessToken().getUserId()||null!=arg0.getAccessToken().getToken()");
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.i("eltator", "onCancel facebook login");

                        // On cancel, every WebView cookie is cleared, including any Facebook web
                        // session kept there, and the listener then gets a null result.
                        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(activity);
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                        cookieSyncManager.sync();

                        // 用户取消
                        if(null != TwCallBack.getInstance().getCallBackListener()){
                            TwCallBack.getInstance().getCallBackListener().onLoginResult(null);
                        }

                    }

                    @Override
                    public void onError(FacebookException error) {

                        Log.e(TAG, "FacebookException , arg0 : " + error.getMessage());

                        // Example: a native login error sets the flag, switches to WEB_ONLY and
                        // restarts a fresh login. An error in that web attempt takes the else
                        // branch and reports null with a toast. WEB_ONLY stays set for later
                        // logins because nothing here switches it back.
                        if(!isfirstFail){
                            isfirstFail = true;
                            setBehavior();
                        }else {
                            // 登录失败
                            if(null != TwCallBack.getInstance().getCallBackListener()){
                                TwCallBack.getInstance().getCallBackListener().onLoginResult(null);
                            }

                            // The toast uses UtilCom's current activity, not mActivity.
                            ToastUtils.toastShow(UtilCom.getInfo().getActivity(), UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string","tw_facebook_connect_error")));
                        }
                    }

                });

    }

    /**
     * With true, cached credentials are reused when present; with false, the user is logged out
     * and the dialog always opens. Both paths destroy the float view first and set CTRL_TYPE to
     * CTRL_FACEBOOK. Any throwable is only logged.
     */
    public void loginFacebook(boolean isNomal) {

        try {
            if(isNomal){
                //使用曾经保存的信息
                if (TwFloatView.getInstance() != null) {
                    TwFloatView.getInstance().onDestroyFloatView();
                }

                TwPlatform.CTRL_TYPE = TwPlatform.CTRL_FACEBOOK;

                String uid = ImageUtils.getStringKeyForValue(mActivity,"eltator_facebook_uid");
                String token = ImageUtils.getStringKeyForValue(mActivity,"eltator_facebook_token");
                String fbuid = ImageUtils.getStringKeyForValue(mActivity,"eltator_facebook_tokenfbus");

                // All three cached values must be non-empty; if any one is empty, the permission
                // dialog opens asking only for public_profile. The cached token is sent as it is,
                // and nothing here checks that it is still valid.
                if(!TextUtils.isEmpty(uid)&&!TextUtils.isEmpty(token)&&!TextUtils.isEmpty(fbuid)){
                    //use cache
                    autoLogin(uid,token,fbuid);
                }else {
                    //任一为空时弹出授权
                    LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
                }
            }else {
                if (TwFloatView.getInstance() != null) {
                    TwFloatView.getInstance().onDestroyFloatView();
                }

                // Logs out before opening the dialog, so the login starts with no current access
                // token.
                facebookLogout();

                TwPlatform.CTRL_TYPE = TwPlatform.CTRL_FACEBOOK;
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
            }



        } catch (Throwable e) {
            Log.e("loginFacebook " + e.toString());
        }

    }

    public void loginFaceBookBtn() {

    }

    /**
     * Changes the login behavior for every later LoginManager login, then starts a fresh login
     * through the logout path.
     */
    public void setBehavior() {
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
        loginFacebook(false);
    }

    public void facebookLogout() {
        try {
            // Errors from logout are ignored on purpose, so a failed logout never blocks the login
            // that follows.
            LoginManager.getInstance().logOut();
        } catch (Throwable e) {
        }
    }

    public void getAppFriends() {
        // The reply is only logged; nothing is parsed or passed on. getTaggable_friends below
        // works the same way.
        GraphRequest gr = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me/friends?fields=id,name,picture{url}", null, HttpMethod.GET,
                new GraphRequest.Callback() {

                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.i(TAG, "response=" + response.toString());

                    }
                });
        gr.executeAsync();
    }

    public void getTaggable_friends() {
        GraphRequest gr = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me/taggable_friends?fields=id,name,picture{url}", null,
                HttpMethod.GET, new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                Log.i(TAG, "response=" + response.toString());

            }
        });
        gr.executeAsync();
    }


    /**
     * Builds the JSON body for doThirdLogin. With org.json, putting a null value removes the key,
     * so a null uuid or token simply leaves that field out.
     */
    private String getEltatorLoginParam(String openid, String accesstoken, String token_for_business, String uuid) {
        JSONObject params = new JSONObject();
        try {
            params.put("openid", openid);
            params.put("access_token", accesstoken);
            params.put("token_for_business", token_for_business);
            params.put("uuid", uuid);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return params.toString();
    }

    public void getGraphuser(final LoginResult loginResult) {
        // Asks the Graph "me" endpoint for token_for_business only, and the callback runs when the
        // asynchronous request completes.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        if(null != object){
                            android.util.Log.i(TAG, "jsonobject" + object);
                            String tgfbus =object.optString("token_for_business");
                            android.util.Log.i(TAG, "fb email token_for_business===>" + tgfbus);
                            // Success caches uid, token and token_for_business under the exact
                            // keys loginFacebook reads back, logs the tracking event, then returns
                            // before the failure callback. A missing or empty value falls through
                            // to a null result.
                            if (!TextUtils.isEmpty(tgfbus)) {
                                String uid = loginResult.getAccessToken().getUserId();
                                String token=loginResult.getAccessToken().getToken();

                                ImageUtils.setSharePreferences(mActivity,"eltator_facebook_uid",uid);
                                ImageUtils.setSharePreferences(mActivity,"eltator_facebook_token",token);
                                ImageUtils.setSharePreferences(mActivity,"eltator_facebook_tokenfbus",tgfbus);
                                TwControlCenter.getInstance().eventTrack(mActivity, "sdk_button_fb_success");
                                autoLogin(uid,token,tgfbus);
                                return;
                            }
                        } else {
                            Log.i("" + response.getError());
                        }
                        // 无法取得token_for_business: 登录失败
                        if(null != TwCallBack.getInstance().getCallBackListener()){
                            TwCallBack.getInstance().getCallBackListener().onLoginResult(null);
                        }
                    }
                });
        Bundle parms = new Bundle();
        parms.putString("fields", "token_for_business");
        request.setParameters(parms);
        request.executeAsync();

    }

    /**
     * Passes a login result through the same checks as the callback's onSuccess, but does not set
     * setFaceBook or CTRL_TYPE.
     */
    public void updateUI(LoginResult loginResult){
        if(null!=loginResult&&null!=loginResult.getAccessToken()&&null!=loginResult.getAccessToken().getUserId()&&null!=loginResult.getAccessToken().getToken()){
            getGraphuser(loginResult);
        }else {
            android.util.Log.e(TAG,"null=arg0||null!=arg0.getAccessToken()||null!=arg0.getAccessToken().getUserId()||null!=arg0.getAccessToken().getToken()");
        }
    }


    public void autoLogin(String uid, String token, String fuid) {
        // The third argument is the cached or fresh token_for_business, and the device id from
        // UtilCom fills uuid.
        String postdata = getEltatorLoginParam(uid,token , fuid, UtilCom.getOnlyDevice());
        TwHttpRequestCenter.getInstance().doThirdLogin(postdata, "2", new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String result) {

                try {
                    JSONObject json = new JSONObject(result);

                    // Only code 200 with a non-empty username counts as success. An empty username
                    // shows the network-error toast, a non-200 code toasts the server message, and
                    // in neither case is the listener told.
                    if (json.getInt("code") == 200) {
                        JSONObject getdata = json.getJSONObject("data");
                        if (TextUtils.isEmpty(getdata.getString("username"))) {
                            String networkerror = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_network_error"));
                            ToastUtils.toastShow(UtilCom.getInfo().getCtx(), networkerror);
                            return;
                        }

                        // getString throws on a missing key. The JSONException is only printed, so
                        // TwUserInfo may be left partly filled and the listener is not notified.
                        TwUserInfo.getInstance().setUid(getdata.getString("sdkUserID"));
                        TwUserInfo.getInstance().setUserName(getdata.getString("username"));
                        TwUserInfo.getInstance().setToken(getdata.getString("token"));
                        TwUserInfo.getInstance().setThirdUid(getdata.getString("sdkUserID"));
                        TwUserInfo.getInstance().setType(getdata.getString("type"));
                        // Copies the current createAccount value into the user, then sets it to
                        // "1", so later logins in this process carry "1" unless other code resets
                        // it.
                        TwUserInfo.getInstance().setCreateAccount(TwBaseInfo.createAccount);
                        TwBaseInfo.createAccount = "1";

                        // Stores the returned username and pwd in the app context's preferences
                        // under the account and password keys.
                        ImageUtils.setSharePreferences(TwControlCenter.getInstance().mAppContext, "eltator_account", getdata.getString("username"));
                        ImageUtils.setSharePreferences(TwControlCenter.getInstance().mAppContext, "eltator_password", getdata.getString("pwd"));

                        TwPlatform.getInstance().setLoginType(UtilCom.getInfo().getActivity(), "3");

                        // The float view is started for every SDK subject except TW_DHC_SUBJECT.
                        if (!TwPlatform.TW_DHC_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject())) {
                            startFloatViewService(mActivity);
                        }

                        // The success tip, AppsFlyer login event, upAdjustInfo(2), bind check and
                        // registration event all run only when a listener is registered. Without
                        // one the user sees a failure toast even though TwUserInfo is already
                        // filled.
                        if(null != TwCallBack.getInstance().getCallBackListener()){
                            Log.d(TAG,"onLoginResult success");
                            TwCallBack.getInstance().getCallBackListener().onLoginResult(TwUserInfo.getInstance());
                            TwControlCenter.getInstance().showLoginSuccessTip();

                            AppsFlyerControl.getInstance().onTrackLoginEvent(UtilCom.getInfo().getActivity());

                            TwControlCenter.getInstance().upAdjustInfo(2);

                            TwControlCenter.getInstance().checkBindInfoForTw();
                            // optString returns "" for a missing key, so only an explicit "1"
                            // counts as a first registration and sends the event with method "fb".
                            if("1".equals(getdata.optString("reg"))){
                                //首次注册
                                HashMap map = new HashMap<>();
                                map.put("registration_method", "fb");
                                FirebaseControl.getInstance().registerEvnet(map);
                            }
                        }else {
                            Log.d(TAG,"onLoginResult fail callback is null");
                            ToastUtils.toastShow(mActivity, "登录失败");
                        }
                    } else {
                        ToastUtils.toastShow(UtilCom.getInfo().getCtx(), json.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void startFloatViewService(final Activity activity) {
        // Posts the float view start to the UI thread, or runs it at once if already on it, since
        // this is called from the HTTP callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TwFloatView.getInstance().startFloatView(activity);
            }
        });
    }

    /**
     * Must be called from the host activity's onActivityResult. callbackManager starts null, so
     * one of the init methods has to run first.
     */
    public void setFacebookCallBack(int requestCode, int resultCode, Intent data){
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
