/*
 * Completes a Google sign-in by trading the Google account id for an SDK session on the server,
 * and caches the Google advertising id. handleSignInResult gets the Google result; on success it
 * stores the account in the static field and calls updateUI. updateUI persists the id and calls
 * autoLogin, which posts third-party login parameters. On a 200 reply with a username, autoLogin
 * fills TwUserInfo, saves credentials, may start the float view, notifies the login listener and
 * fires tracking and registration events. Sign-in failures report null to the listener when one is
 * set, except the first-attempt status-8 retry.
 */
package com.eltator.mobile.haiwai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.floatView.TwFloatView;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.UtilCom;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌登录
 */
public class GooglePlayControl {
    /**
     * The constructor is private, so this instance and its fields act as process-wide state.
     */
    private static GooglePlayControl mInstance;
    String TAG = "eltator";
    /**
     * Set only on a successful result and read by updateUI, which needs it non-null.
     */
    public static GoogleSignInAccount account;
    /**
     * Counts every non-null result and is not reset here, so the status-8 retry can happen only on
     * the first result this instance handles.
     */
    public int  loginCount = 0;
    /**
     * Empty means the id has not been found yet, so getGAid tries the lookup again.
     */
    private String  GAID ="";
    private GooglePlayControl() {

    }

    public static GooglePlayControl getInstance() {
        if (mInstance == null) {
            mInstance = new GooglePlayControl();
        }
        return mInstance;
    }

    /**
     * At most one dialog is tracked; show returns early while one exists and hide clears the field
     * so a later show builds a new one.
     */
    private ProgressDialog loadingDialog = null;

    /**
     * Example: ("123","token","dev") gives
     * {"openid":"123","access_token":"token","uuid":"dev","token_for_business":""}. If a put
     * throws, the partly filled object is still returned.
     */
    private String getEltatorLoginParam(String openid, String access_token, String uuid) {
        JSONObject login_param_json = new JSONObject();
        try {
            login_param_json.put("openid", openid);
            login_param_json.put("access_token", access_token);
            login_param_json.put("uuid", uuid);
            login_param_json.put("token_for_business", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return login_param_json.toString();
    }

    private void hideProgressDialog(Activity activity) {
        if (loadingDialog == null) return;
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    /**
     * Not cancelable by back or outside touch, so only hideProgressDialog removes it.
     */
    private void showProgressDialog(Activity activity, String msg) {
        if (loadingDialog != null) return;
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(msg);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        loadingDialog.show(); //显示
    }

    /**
     * 开启悬浮球
     */
    private void startFloatViewService(final Activity context) {
        // Posted to the activity's UI thread, so the caller may be on any thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TwFloatView.getInstance().startFloatView(context);
            }
        });

    }

    public void autoLogin(String uid,String token) {
        String login_json = getEltatorLoginParam(uid, token, UtilCom.getOnlyDevice());
        TwHttpRequestCenter.getInstance().doThirdLogin(login_json, "4", new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A non-200 code shows the server message and returns without calling the
                    // login listener.
                    if (jsonObject.getInt("code") != 200) {
                        ToastUtils.toastShow(UtilCom.getInfo().getCtx(), jsonObject.getString("message"));
                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    //进入游戏
                    if (!TextUtils.isEmpty(data.getString("username"))) {
                        TwUserInfo.getInstance().setUid(data.getString("sdkUserID"));
                        TwUserInfo.getInstance().setUserName(data.getString("username"));
                        TwUserInfo.getInstance().setToken(data.getString("token"));
                        TwUserInfo.getInstance().setThirdUid(data.getString("sdkUserID"));
                        TwUserInfo.getInstance().setType(data.getString("type"));
                        // The user info takes the current flag value, then the flag is set to "1"
                        // for later logins in this process.
                        TwUserInfo.getInstance().setCreateAccount(TwBaseInfo.createAccount);
                        TwBaseInfo.createAccount = "1";
                        TwPlatform.getInstance().setLoginType(UtilCom.getInfo().getActivity(),"4");
                        ImageUtils.setSharePreferences(TwControlCenter.getInstance().mAppContext, "eltator_account", data.getString("username"));
                        ImageUtils.setSharePreferences(TwControlCenter.getInstance().mAppContext, "eltator_password", data.getString("pwd"));

                        // The float view is skipped when the SDK subject is TW_DHC_SUBJECT.
                        if (!TwPlatform.TW_DHC_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject())) {
                            startFloatViewService(UtilCom.getInfo().getActivity());
                        }
                        Log.d("eltator","onLoginResult success" + TwUserInfo.getInstance() +"----" + TwCallBack.getInstance() + "---" + TwCallBack.getInstance().getCallBackListener());
                        //登录成功回调
                        TwCallBack.getInstance().getCallBackListener().onLoginResult(TwUserInfo.getInstance());
                        TwControlCenter.getInstance().showLoginSuccessTip();
                        AppsFlyerControl.getInstance().onTrackLoginEvent(UtilCom.getInfo().getActivity());
                        TwControlCenter.getInstance().upAdjustInfo(2);
                        TwControlCenter.getInstance().checkBindInfoForTw();
                        // optString yields "" when "reg" is absent, so only an explicit "1" sends
                        // the registration event.
                        if ("1".equals(data.optString("reg"))) {
                            HashMap map = new HashMap<>();
                            map.put("registration_method", "gg");
                            FirebaseControl.getInstance().registerEvnet(map);
                        }
                    } else {
                        // An empty username only shows a network-error toast; the listener is not
                        // called.
                        String str = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_network_error"));
                        ToastUtils.toastShow(UtilCom.getInfo().getCtx(), str);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * get the Google advertising id, cached after the first lookup
     */
    public String getGAid() {
        if(!TextUtils.isEmpty(GAID)) {
            return GAID;
        }
        GAID = AdvertisingIdClient.doGoogleAdId();
        if(!TextUtils.isEmpty(GAID)){
            Log.d("eltator","gaid is " + GAID);
        }
        return GAID;
    }


    public void handleSignInResult(GoogleSignInResult result) {
        if(result!=null){
            // Counted before checking success, so a successful first result also uses up the
            // retry.
            loginCount ++;
            if (result.isSuccess()) {

                account = result.getSignInAccount();
                updateUI();
            } else {
                // Status code 8 on the first result starts one more sign-in through
                // googlelogin(false) with no toast or callback. A later status 8 is only logged.
                if(result.getStatus().getStatusCode()==8){
                    if(loginCount==1){
                        TwPlatform.getInstance().googlelogin(false);
                    }
                }else {
                    // Any other failure code is appended to the toast and reported as a null login
                    // result.
                    String str = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_loginfail"));
                    ToastUtils.toastShow(UtilCom.getInfo().getActivity(), str + "code=" + result.getStatus().getStatusCode());
                    if (TwCallBack.getInstance().getCallBackListener() != null) {
                        TwCallBack.getInstance().getCallBackListener().onLoginResult(null);
                    }
                }
                android.util.Log.w(TAG, "handleSignInResult result= faile loginCount=" + loginCount + result.getStatus().getStatusMessage() + " " + result.getStatus().getStatusCode());
            }
        }else {
            if (TwCallBack.getInstance().getCallBackListener() != null) {
                TwCallBack.getInstance().getCallBackListener().onLoginResult(null);
            }
            android.util.Log.w(TAG, "handleSignInResult result= null ");
        }

    }

    public void updateUI() {


        // Throws if account was never set, since updateUI is public and reads the static field
        // directly.
        String accountId = account.getId();

        ImageUtils.setSharePreferences(UtilCom.getInfo().getActivity(), "eltator_google_uid", accountId);
        // The literal "token" is stored and sent as the access token, so the server login here
        // rests on the account id.
        ImageUtils.setSharePreferences(UtilCom.getInfo().getActivity(), "eltator_google_token", "token");
        TwControlCenter.getInstance().eventTrack(UtilCom.getInfo().getActivity(), "sdk_button_gg_success");
        autoLogin(accountId,"token");
    }

}
