/*
 * Bridge object whose @JavascriptInterface methods page scripts can call to exit the game, switch
 * account, start a payment and report analytics or role data. WebView invokes these methods on its
 * own background thread, so each method that touches UI or SDK singletons posts its work to the
 * activity's UI thread with runOnUiThread. Data arrives as JSON strings that JsonUtils turns into
 * model objects, and a null parse result makes the call do nothing. forceVerify and go2Java only
 * log.
 */
package com.eltator.mobile.webview.js;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.custom.ExitDialog;
import com.eltator.mobile.haiwai.AppsFlyerControl;
import com.eltator.mobile.haiwai.FirebaseControl;
import com.eltator.mobile.net.model.TwAFExtraData;
import com.eltator.mobile.net.model.TwFireBaseData;
import com.eltator.mobile.net.model.TwPayParams;
import com.eltator.mobile.net.model.TwUserExtraData;
import com.eltator.mobile.utils.JsonUtils;

public class WebJs {

    Activity mActivity;
    ForceVerifyLintener forceVerifyLintener;

    /**
     * Callback pair for forced verification results; H5Webview builds the bridge with null for it.
     */
    public interface ForceVerifyLintener {
        void onForceVerifySuccess(String msg, String code);

        void onForceVerifyFail(String msg, String code);
    }

    public WebJs(Activity activity, ForceVerifyLintener forceVerifyLintener) {
        mActivity = activity;
        this.forceVerifyLintener = forceVerifyLintener;
    }

    @JavascriptInterface
    public void exitGame() {
        Log.i("eltator", "exitGame");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Confirming the dialog dismisses it, finishes the activity and then ends the
                // whole process with System.exit(0), so nothing after the click runs.
                ExitDialog exitDialog = ExitDialog.getInstance(mActivity);
                exitDialog.setListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                        mActivity.finish();
                        System.exit(0);
                    }
                });
                exitDialog.show();
            }
        });
    }

    @JavascriptInterface
    public void switchUser() {
        Log.i("eltator", "game logout");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TwPlatform.getInstance().switchAccount(mActivity);
            }
        });
    }

    /**
     * Only logs the request.
     *
     * @param type
     * @param callback
     */
    @JavascriptInterface
    public void forceVerify(final String type, final String callback) {
        Log.i("eltator", "type is " + type + "  callback is " + callback);
    }

    @JavascriptInterface
    public void go2Java(final String msg) {
        Log.i("eltator", "class method go2Java, " + msg);
    }

    @JavascriptInterface
    public void pay(final String jsonStr) {
        Log.i("eltator", "class method pay , " + jsonStr);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing happens on the UI thread inside the runnable; a null result from
                // fromJson skips the payment.
                TwPayParams params = JsonUtils.fromJson(jsonStr, TwPayParams.class);
                if (params != null) {
                    TwPlatform.getInstance().twPay(mActivity, params);
                }
            }
        });
    }

    @JavascriptInterface
    public void reportAFInfo(final String afInfo) {
        Log.i("eltator", "class method reportAFInfo , " + afInfo);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TwAFExtraData data = JsonUtils.fromJson(afInfo, TwAFExtraData.class);
                if (data != null) {
                    // The parsed event type and parameter map go to AppsFlyer together with the
                    // activity.
                    AppsFlyerControl.getInstance().onTrackEvent(mActivity, data.getAfType(), data.getAfMap());
                }
            }
        });
    }

    @JavascriptInterface
    public void reportFirebase(final String data) {
        Log.i("eltator", "class method reportFirebase , " + data);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TwFireBaseData fireBaseData = JsonUtils.fromJson(data, TwFireBaseData.class);
                if (fireBaseData != null) {
                    FirebaseControl.getInstance().setLogEvent(fireBaseData);
                }
            }
        });
    }

    @JavascriptInterface
    public void reportSdkData(final String sdkData) {
        Log.i("eltator", "class method reportSdkData , " + sdkData);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TwUserExtraData data = JsonUtils.fromJson(sdkData, TwAFExtraData.class);
                if (data != null) {
                    TwPlatform.getInstance().twSubmitExtendData(data);
                }
            }
        });
    }

    @JavascriptInterface
    public void reportRoleInfo(final String userinfo) {
        Log.i("eltator", "class method reportRoleInfo , " + userinfo);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Role info feeds the same twSubmitExtendData call used by reportSdkData.
                TwUserExtraData data = JsonUtils.fromJson(userinfo, TwUserExtraData.class);
                if (data != null) {
                    TwPlatform.getInstance().twSubmitExtendData(data);
                }
            }
        });
    }
}
