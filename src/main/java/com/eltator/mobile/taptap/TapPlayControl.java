/*
 * Connects TapTap sign-in to the SDK's own account system. initTap sets up the TapTap login helper
 * for RegionType.IO and registers a result callback whose handlers log the outcome. startTapLogin
 * and tapLogout drive that helper. autoLogin is a separate path: it posts an openid and access
 * token, with the device id, to the backend third-party login as type "4". On a code 200 reply it
 * fills the shared TwUserInfo singleton, saves the returned account name and password to
 * preferences, starts the float view and notifies the game's login listener and the tracking
 * helpers.
 */
package com.eltator.mobile.taptap;

import android.app.Activity;
import android.text.TextUtils;

import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.floatView.TwFloatView;
import com.eltator.mobile.haiwai.AppsFlyerControl;
import com.eltator.mobile.haiwai.FirebaseControl;
import com.eltator.mobile.haiwai.TwCallBack;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.Constants;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.UtilCom;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.LoginSdkConfig;
import com.taptap.sdk.RegionType;
import com.taptap.sdk.TapLoginHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TapPlayControl {

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static TapPlayControl getInstance() {
        if (mInstance == null) {
            mInstance = new TapPlayControl();
        }
        return mInstance;
    }

    private static TapPlayControl mInstance;

    /**
     * Log tag used by every log call in this class.
     */
    private final String TAG = "eltator";

    /**
     * Builds the JSON body for the third-party login, for example openid "a", access_token "b" and
     * uuid "c" give an object with those three keys plus token_for_business, which is always the
     * empty string. A null argument makes org.json drop that key instead of failing.
     */
    private String getEltatorLoginParam(String openid, String access_token, String uuid) {
        JSONObject json = new JSONObject();
        try {
            json.put("openid", openid);
            json.put("access_token", access_token);
            json.put("uuid", uuid);
            json.put("token_for_business", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Posting through runOnUiThread lets callers on any thread, such as the HTTP callback in
     * autoLogin, start the float view.
     */
    private void startFloatViewService(final Activity context) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TwFloatView.getInstance().startFloatView(context);
            }
        });

    }

    /**
     * The openid and access token travel with the device id from UtilCom.getOnlyDevice under login
     * type "4". The callback below reads the reply's code, data and message fields.
     */
    public void autoLogin(String openId, String accessToken) {
        String loginData = getEltatorLoginParam(openId, accessToken, UtilCom.getOnlyDevice());
        TwHttpRequestCenter.getInstance().doThirdLogin(loginData, "4", new HttpRequestCallBack() {

            @Override
            public void httpRequestCallBackListener(String str) {
                try {
                    // A parse failure or a missing required field in data lands in the catch
                    // blocks below, so no toast is shown and the login listener is not called.
                    JSONObject json = new JSONObject(str);
                    int code = json.getInt("code");
                    if (code == 200) {
                        JSONObject obj = json.getJSONObject("data");
                        String username = obj.getString("username");
                        // A 200 reply with an empty username is handled like a network error: a
                        // localized toast is shown and nothing is stored.
                        if (TextUtils.isEmpty(username)) {
                            String err = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_network_error"));
                            ToastUtils.toastShow(UtilCom.getInfo().getCtx(), err);
                            return;
                        }
                        // sdkUserID fills both the uid and the third-party uid.
                        TwUserInfo.getInstance().setUid(obj.getString("sdkUserID"));
                        TwUserInfo.getInstance().setUserName(obj.getString("username"));
                        TwUserInfo.getInstance().setToken(obj.getString("token"));
                        TwUserInfo.getInstance().setThirdUid(obj.getString("sdkUserID"));
                        TwUserInfo.getInstance().setType(obj.getString("type"));
                        // The user takes the current global TwBaseInfo.createAccount value, and
                        // the global is then set to "1", so any later login in this process reads
                        // "1".
                        TwUserInfo.getInstance().setCreateAccount(TwBaseInfo.createAccount);
                        TwBaseInfo.createAccount = "1";
                        // Login type "4" is recorded, and username and pwd are saved under the
                        // ELTATOR_ACCOUNT and ELTATOR_PASSWORD preference keys.
                        TwPlatform.getInstance().setLoginType(UtilCom.getInfo().getActivity(), "4");
                        ImageUtils.setSharePreferences(TwControlCenter.getInstance().mAppContext, Constants.ELTATOR_ACCOUNT, obj.getString("username"));
                        ImageUtils.setSharePreferences(TwControlCenter.getInstance().mAppContext, Constants.ELTATOR_PASSWORD, obj.getString("pwd"));
                        // The float view is skipped only when the SDK subject equals
                        // TW_DHC_SUBJECT.
                        if (!TwPlatform.TW_DHC_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject())) {
                            startFloatViewService(UtilCom.getInfo().getActivity());
                        }
                        com.eltator.mobile.log.Log.d(TAG, "onLoginResult success" + TwUserInfo.getInstance() + "----" + TwCallBack.getInstance() + "---" + TwCallBack.getInstance().getCallBackListener());
                        // The game's listener hears of the login before the success tip, the
                        // AppsFlyerControl login event, upAdjustInfo(2) and the bind check run. If
                        // getCallBackListener returns null, the call throws and the catch skips
                        // those steps.
                        TwCallBack.getInstance().getCallBackListener().onLoginResult(TwUserInfo.getInstance());
                        TwControlCenter.getInstance().showLoginSuccessTip();
                        AppsFlyerControl.getInstance().onTrackLoginEvent(UtilCom.getInfo().getActivity());
                        TwControlCenter.getInstance().upAdjustInfo(2);
                        TwControlCenter.getInstance().checkBindInfoForTw();
                        // Only a reply whose optional reg field is "1" fires the registration
                        // event, with registration_method "gg". A missing reg reads as "" and
                        // fires nothing.
                        if ("1".equals(obj.optString("reg"))) {
                            HashMap<String, String> fbParams = new HashMap<>();
                            fbParams.put("registration_method", "gg");
                            FirebaseControl.getInstance().registerEvnet(fbParams);
                        }
                    } else {
                        // A reply whose code is not 200 shows the server's message as a toast. A
                        // missing message field throws and is only printed.
                        ToastUtils.toastShow(UtilCom.getInfo().getCtx(), json.getString("message"));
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
     * The registered handlers log the outcome, and on success call getCurrentProfile without using
     * its result. No account data flows from them into autoLogin.
     */
    public void initTap(Activity activity) {
        LoginSdkConfig config = new LoginSdkConfig();
        config.regionType = RegionType.IO;
        TapLoginHelper.init(activity, "", config);
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken accessToken) {
                android.util.Log.d(TAG, "TapTap authorization succeed");
                TapLoginHelper.getCurrentProfile();
            }

            @Override
            public void onLoginCancel() {
                android.util.Log.d(TAG, "TapTap authorization cancelled");
            }

            @Override
            public void onLoginError(AccountGlobalError error) {
                android.util.Log.d(TAG, "TapTap authorization failed. cause: " + error.getMessage());
            }
        });

    }

    /**
     * Asks for only the public_profile scope. The outcome arrives in the callback set up by
     * initTap.
     */
    public void startTapLogin(Activity activity) {
        TapLoginHelper.startTapLogin(activity, new String[]{"public_profile"});
    }

    /**
     * Clears the TapTap session through the helper and leaves TwUserInfo and the saved preferences
     * untouched.
     */
    public void tapLogout() {
        TapLoginHelper.logout();
    }

}
