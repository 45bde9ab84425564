/*
 * Shows the web payment page in a WebView and carries its outcome back to native code. onCreate
 * takes the pending pay parameters and an optional orderID extra; initWebView then builds the page
 * URL in zuhecanshu and loads it with a JavaScript bridge named h5And. The page calls success,
 * fail or googlePlay on that bridge off the main thread, and each call posts a message to mHandler
 * so the callbacks, toasts and finish run on the main thread. The googlePlay path first requests
 * an order id from the server and then starts an in-app purchase. getData lets the page pull order
 * and device fields as JSON.
 */
package com.eltator.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.billing.GooglePlay;
import com.eltator.mobile.haiwai.AppsFlyerControl;
import com.eltator.mobile.haiwai.GooglePlayControl;
import com.eltator.mobile.haiwai.TwCallBack;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.model.TwPayParams;
import com.eltator.mobile.net.model.TwUserExtraData;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.TwSPUtils;
import com.eltator.mobile.utils.UtilCom;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {
    private WebView mPayWebView;
    private String mUrl = "";
    private TwPayParams mParams;
    private Context mContext;
    /**
     * Message codes for mHandler, one for each bridge method that ends the page flow.
     */
    private final int SUCCESS = 0;
    private final int FAIL = 1;
    private final int GOOGLEPLAY = 2;
    private PayActivity instance = null;
    private String TAG = "PayActivity";
    private String orderId = "";
    private ImageView mCloseBtn, mBackBtn;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, which
     * is the main thread. Bridge calls, which arrive on a WebView thread, therefore have their UI
     * work done here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    Log.d("eltator", "onPayresult success");
                    // The success path reports -63 to the game's listener, closes the recharge
                    // chooser, shows the follow-up tip and finishes.
                    TwCallBack.getInstance().getCallBackListener().onPayResult(-63);
                    TwControlCenter.getInstance().dismissChooseRechargeCenter(UtilCom.getInfo().getActivity());
                    String tip = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_pay_second"));
                    ToastUtils.toastShow(mContext, tip);
                    PayActivity.this.finish();
                    break;
                case FAIL:
                    Log.d("eltator", "onPayresult fail");
                    // returnMsg was set by fail before this message was posted; the fail path
                    // reports -62.
                    ToastUtils.toastShow(mContext, returnMsg);
                    TwCallBack.getInstance().getCallBackListener().onPayResult(-62);
                    PayActivity.this.finish();
                    break;
                case GOOGLEPLAY:
                    // The order request is asynchronous: this activity finishes at once, and the
                    // request callback starts the purchase against the SDK's current activity
                    // rather than this one.
                    getOrderId();
                    PayActivity.this.finish();
                    break;
            }
        }
    };
    /**
     * Written by bridge methods on the WebView thread and read on the main thread in mHandler.
     */
    private String returnMsg;

    /**
     * Exposed to page scripts as h5And, for example h5And.success(msg, price); only methods
     * annotated with JavascriptInterface can be called from JavaScript.
     */
    class WebViewJsInterface {
        @JavascriptInterface
        public void success(String msg, String price) {
            // The page's price overwrites the shared pay params, which later reads of those params
            // then see.
            mParams.setPrice(price);
            returnMsg = msg;
            Message message = new Message();
            message.what = SUCCESS;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void fail(String reason) {
            returnMsg = reason;
            Message message = new Message();
            message.what = FAIL;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void googlePlay(String price, String productId) {
            // Stores the price and product id chosen on the page in mParams, so getOrderId sends
            // them to the server and the purchase uses them.
            mParams.setPrice(price);
            mParams.setProductId(productId);
            Message message = new Message();
            message.what = GOOGLEPLAY;
            mHandler.sendMessage(message);
        }


        @JavascriptInterface
        public String getData() {
            String googleAid = GooglePlayControl.getInstance().getGAid();
            String android_id = UtilCom.getAndroidID(UtilCom.getInfo().getActivity());
            TwUserExtraData extradata = TwPlatform.getInstance().mExtraData;
            if (extradata == null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("game_id", mParams.getGameId());
                    jsonObject.put("server_id", mParams.getServerId());
                    jsonObject.put("cp_orderid", mParams.getCpOrderId());
                    jsonObject.put("user_name", mParams.getUserName());
                    jsonObject.put("ext", mParams.getExt1());
                    jsonObject.put("roleID", mParams.getRoleId());
                    jsonObject.put("adid", AppsFlyerControl.getInstance().getTrack_appsflyerId());
                    if (!TextUtils.isEmpty(UtilCom.getIMEI())) {
                        jsonObject.put("imei", UtilCom.getIMEI());
                    } else {
                        jsonObject.put("imei", "");
                    }
                    if (!TextUtils.isEmpty(UtilCom.getGaid())) {
                        jsonObject.put("gid", UtilCom.getGaid());
                    } else {
                        jsonObject.put("gid", "");
                    }
                    if (!TextUtils.isEmpty(UtilCom.getOaid())) {
                        jsonObject.put("oaid", UtilCom.getOaid());
                    } else {
                        jsonObject.put("oaid", "");
                    }
                    // Appending an empty string turns the device value into text; a null reference
                    // becomes the text null.
                    jsonObject.put("uuid", UtilCom.getOnlyDevice() + "");
                    jsonObject.put("android_id", android_id);
                    jsonObject.put("gps_adid", googleAid);
                    jsonObject.put("role_name", mParams.getRoleName());
                    jsonObject.put("money", mParams.getPrice());
                    jsonObject.put("productID", mParams.getProductId());
                    return jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("game_id", mParams.getGameId());
                    jsonObject.put("server_id", mParams.getServerId());
                    jsonObject.put("cp_orderid", mParams.getCpOrderId());
                    jsonObject.put("user_name", mParams.getUserName());
                    jsonObject.put("ext", mParams.getExt1());
                    jsonObject.put("roleID", mParams.getRoleId());
                    jsonObject.put("adid", AppsFlyerControl.getInstance().getTrack_appsflyerId());
                    if (!TextUtils.isEmpty(UtilCom.getIMEI())) {
                        jsonObject.put("imei", UtilCom.getIMEI());
                    } else {
                        jsonObject.put("imei", "");
                    }
                    if (!TextUtils.isEmpty(UtilCom.getGaid())) {
                        jsonObject.put("gid", UtilCom.getGaid());
                    } else {
                        jsonObject.put("gid", "");
                    }
                    if (!TextUtils.isEmpty(UtilCom.getOaid())) {
                        jsonObject.put("oaid", UtilCom.getOaid());
                    } else {
                        jsonObject.put("oaid", "");
                    }
                    jsonObject.put("uuid", UtilCom.getOnlyDevice() + "");
                    jsonObject.put("mac", UtilCom.getOnlyDevice());
                    jsonObject.put("android_id", android_id);
                    jsonObject.put("gps_adid", googleAid);
                    jsonObject.put("role_name", mParams.getRoleName());
                    jsonObject.put("money", mParams.getPrice());
                    jsonObject.put("productID", mParams.getProductId());
                    return jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

    }

    /**
     * Order id and key from the most recent successful order request; the purchase runnable reads
     * order when it runs.
     */
    String order = "";
    String pkey = "";

    private void getOrderId() {
        // Requests an order built from mParams, which at this point holds the page's price and
        // product id. Code 200 yields orderID and pkey, and the purchase starts on the UI thread.
        // Any other code, or malformed JSON, reports -62 to the listener when one is registered.
        // For example, a response with code 500 reports -62 and shows the order-failure toast.
        TwHttpRequestCenter.getInstance().doGetOrderId(mParams, new HttpRequestCallBack() {
            @Override
            public void httpRequestCallBackListener(String response) {
                try {
                    org.json.JSONObject mItemJson = new org.json.JSONObject(response);
                    int code = mItemJson.getInt("code");
                    if (code == 200) {
                        // The data field holds JSON as a string, so it is parsed a second time.
                        org.json.JSONObject objData = new org.json.JSONObject(mItemJson.getString("data"));
                        order = objData.optString("orderID");
                        pkey = objData.optString("pkey");
                        com.eltator.mobile.log.Log.i("eltator", "order : " + order);
                        com.eltator.mobile.log.Log.i("eltator", "pkey : " + pkey);
                        UtilCom.getInfo().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The platform-wide control type and pay state are marked as a pay
                                // that has begun before buyInApp runs, so code reading them during
                                // the purchase sees that state.
                                TwPlatform.CTRL_TYPE = TwPlatform.CTRL_PAY;
                                TwPlatform.PAY_STUTE = TwPlatform.PAY_BEGIN;
                                GooglePlay.getInstance().buyInApp(UtilCom.getInfo().getActivity(), order, mParams);
                            }
                        });
                    } else {
                        if (TwCallBack.getInstance().getCallBackListener() != null) {
                            TwCallBack.getInstance().getCallBackListener().onPayResult(-62);
                        }
                        String msg = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_get_orderfail"));
                        ToastUtils.toastShow(UtilCom.getInfo().getActivity(), msg);
                    }
                } catch (JSONException e) {
                    if (TwCallBack.getInstance().getCallBackListener() != null) {
                        TwCallBack.getInstance().getCallBackListener().onPayResult(-62);
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    private ProgressDialog loadingDialog = null;

    /**
     * Does nothing without a dialog; otherwise it dismisses the dialog and clears the field so
     * that showProgressDialog can create a new one.
     */
    private void hideProgressDialog(Activity mActivity) {
        if (loadingDialog == null) {
            return;
        }

        loadingDialog.dismiss();
        loadingDialog = null;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        showProgressDialog(PayActivity.this, "loading...");
        // Layout ids are resolved by name at runtime instead of through generated resource
        // constants.
        mPayWebView = (WebView) findViewById(UtilCom.getIdByName(PayActivity.this, "id", "pay_web_view_id"));
        mPayWebView.getSettings().setJavaScriptEnabled(true);
        mPayWebView.setVerticalScrollBarEnabled(false);
        mPayWebView.setVerticalScrollbarOverlay(false);
        mPayWebView.requestFocus();
        mPayWebView.getSettings().setUseWideViewPort(true);
        mPayWebView.getSettings().setSavePassword(false);
        mPayWebView.getSettings().setSaveFormData(false);
        // Every load goes to the network and never to the WebView cache.
        mPayWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE); //设置不用缓存
        mPayWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mPayWebView.getSettings().setJavaScriptEnabled(true);
        mPayWebView.getSettings().setDomStorageEnabled(true);
        // The bridge object must be added before loadUrl, so the page's scripts find h5And from
        // their first run.
        mPayWebView.addJavascriptInterface(new WebViewJsInterface(), "h5And");
        mPayWebView.setWebViewClient(new WebViewClient() {
            String packageName;

            @Override
            public void onPageFinished(WebView view, String url) {
                // Each finished page dismisses the loading dialog, including the one shown again
                // on link navigation.
                hideProgressDialog(PayActivity.this);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Shows the dialog again for a navigation unless one is already showing;
                // showProgressDialog also refuses to create a second one while the field is set.
                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    showProgressDialog(PayActivity.this, "loading...");
                }

                // Only http and https URLs load inside the WebView, by returning false. Other
                // schemes go to the system and cancel the WebView load by returning true; no page
                // finish follows, so onRestart dismisses the dialog when the user comes back.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    handleIntent(url);
                    return true;
                }
                return false;
            }

            private void handleIntent(String url) {
                try {
                    Intent intent;
                    if (url.startsWith("intent://")) {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        packageName = intent.getPackage();
                    } else {
                        // Any other non-http scheme launches the fixed URI given here, not the URL
                        // that was clicked.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mycard://post"));
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    handleCatch(e);
                }
            }

            private void handleCatch(Exception e) {
                // A known package leads to its store page; otherwise the exception message is
                // shown as a long toast.
                if (packageName != null) {
                    toGooglePaly(packageName);
                } else {
                    Toast.makeText(PayActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            // Tries the market: scheme first and falls back to the web store page when no
            // installed app handles it.
            private void toGooglePaly(String appPackage) {
                try {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
                }
            }
        });

        // Each override only calls super, keeping the default dialog, progress and window-close
        // behaviour.
        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }
        };
        mPayWebView.setWebChromeClient(webChromeClient);
        // mUrl must be built before loadUrl; zuhecanshu fills it from mParams and the orderId set
        // in onCreate.
        zuhecanshu();
        // Called from onCreate on the main thread, so runOnUiThread runs the load at once rather
        // than queueing it.
        runOnUiThread(new Runnable() {
            public void run() {
                com.eltator.mobile.log.Log.i("murl", "mul");
                mPayWebView.loadUrl(mUrl);
            }
        });
    }

    private void showProgressDialog(Activity mActivity, String text) {
        // At most one dialog is held; later calls return early until hideProgressDialog clears the
        // field.
        if (loadingDialog != null) {
            return;
        }

        loadingDialog = new ProgressDialog(mActivity);
        loadingDialog.setIndeterminate(true);
        // Back press cancels the dialog but taps outside do not; the cancel listener does nothing.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(text);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        loadingDialog.show();

    }

    /**
     * Fallback cp data taken from values saved in shared preferences. serverId defaults to 0 and
     * is stored as a string; the others default to empty strings. Any error yields an empty
     * string. With nothing saved, the result holds serverID "0" and empty serverName, roleID and
     * roleName.
     */
    public String getCpData() {
        String cpData = "";
        try {
            JSONObject cpJsonObject = new JSONObject();
            cpJsonObject.put("serverID", "" + TwSPUtils.get(this, "serverId", 0));
            cpJsonObject.put("serverName", TwSPUtils.get(this, "serverName", ""));
            cpJsonObject.put("roleID", TwSPUtils.get(this, "roleId", ""));
            cpJsonObject.put("roleName", TwSPUtils.get(this, "roleName", ""));
            cpData = cpJsonObject.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cpData;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TwControlCenter.getInstance().applyScreenOrientation(this);
        mContext = this;
        setContentView(UtilCom.getIdByName(this, "layout", "activity_pay_layout"));
        mCloseBtn = (ImageView) findViewById(UtilCom.getIdByName(this, "id", "tw_iv_close_pay_way"));
        // Closing only finishes the activity; no pay result is reported to the listener on this
        // path.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "******onClick");
                PayActivity.this.finish();
            }
        });
        mCloseBtn.setVisibility(View.VISIBLE);
        mBackBtn = (ImageView) findViewById(UtilCom.getIdByName(this, "id", "tw_iv_back_pay_way"));
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through the WebView history instead of leaving the activity.
                if (mPayWebView != null) {
                    mPayWebView.goBack();
                }
            }
        });
        instance = this;
        // Pay params come through the shared TwCallBack instance, not the intent; when they are
        // null, zuhecanshu takes cp data from getCpData instead.
        mParams = TwCallBack.getInstance().twPayParams;
        // A missing orderID extra becomes an empty string, so the URL then carries orderID= with
        // no value.
        orderId = (getIntent().getStringExtra("orderID") == null) ? "" : getIntent().getStringExtra("orderID");
        initWebView();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from an external app opened by a non-http link leaves the dialog up with no
        // page load to finish, so it is dismissed here.
        hideProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds mUrl by appending the query string directly to H5_PAY_WEB_URL, which must therefore
     * already end where parameters can follow. Values are joined as given, so they must not
     * contain & or = unless already encoded. os is fixed at 3. For example, an empty orderId with
     * language en gives orderID=&lang=en&username=…
     */
    public void zuhecanshu() {
        String cp_data = "";

        // Game-supplied params take priority; the SDK's own saved role data is used only when none
        // were handed over.
        if (mParams != null) { //注意：取自游戏传过来的数据
            cp_data = TwHttpRequestCenter.getInstance().getCp_Data(mParams);
        } else {  //注意：取SDK自己准备的数据
            cp_data = getCpData();
        }

        String deviceData = TwHttpRequestCenter.getInstance().getDevice_Data(mParams);
        String param = "orderID=" + orderId + "&lang=" + UtilCom.getSystemLang() + "&username=" + TwUserInfo.getInstance().getUserName()
                + "&uid=" + TwUserInfo.getInstance().getUid() + "&appid=" + TwBaseInfo.gAppId + "&os=3&cp_data=" + cp_data
                + "&device_data=" + deviceData;
        mUrl = BaseService.H5_PAY_WEB_URL + param;
        Log.d("eltator", "murl is " + mUrl);
    }
}
