/*
 * Configures a WebView for hosting an H5 game page: both constructors store the context and run
 * initwebview, which turns on JavaScript, DOM storage, file access, zoom and cache-first loading.
 * It also appends an app version tag to the user agent, exposes a WebJs bridge to page scripts as
 * h5And and installs a client that reacts to finished loads. The load callback lives in a field
 * that this client reads, so it can be set after construction. setCallback swaps this client for
 * one built by H5WebviewManager, while setWebViewLoadProcess keeps the original client.
 */
package com.eltator.mobile.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.webview.callback.WebViewLoadProcess;
import com.eltator.mobile.webview.js.WebJs;

public class H5Webview extends WebView {

    private LinearLayout mLlgame;
    private String mBasicUrl;
    private int mWebCnt;
    private int cnt;
    private WebViewLoadProcess mH5WebviewLoadCallback;
    RelativeLayout.LayoutParams layoutParams;
    private Context mContext;

    public H5Webview(Context context,
                     AttributeSet attrs) {
        super(context, attrs);
        Log.i("eltator", "normal webview");
        mContext = context;
        initwebview();
    }

    public H5Webview(Context context) {
        super(context);
        Log.i("eltator", "normal webview");
        mContext = context;
        initwebview();
    }

    public void loadwebUrl(String url) {
        loadUrl(url);
    }

    public void loadBlank() {
        Log.i("eltator", "gameUrl is loadBlank");
        // Loading about:blank clears the page without firing the load callback, because
        // onPageFinished skips that URL.
        loadUrl("about:blank");
    }

    private H5Webview initwebview() {
        int androidVersion = Build.VERSION.SDK_INT;

        WebSettings webSettings;
        // setMediaPlaybackRequiresUserGesture is only called on API 17 and later, letting game
        // audio and video start without a tap.
        if (androidVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSettings = this.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setAllowFileAccess(true);
        this.getSettings().setSupportZoom(true);
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setDatabaseEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and only goes to
        // the network when nothing is cached.
        this.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        this.getSettings().setDomStorageEnabled(true);//启用 localStorage 和 sessionStorage
        setUa();
        this.getSettings().setJavaScriptEnabled(true);
        // The context is cast to Activity, so both constructors need an Activity context or this
        // throws ClassCastException; the bridge is given no verify listener.
        this.addJavascriptInterface(new WebJs((Activity) mContext, null), "h5And");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("eltator", "load finish");
                // view.getUrl() is checked rather than the url argument; empty or about:blank
                // pages skip both the callback and cancelDialog, so loadBlank stays silent.
                if (!TextUtils.isEmpty(view.getUrl()) && !view.getUrl().equals("about:blank")) {
                    if (mH5WebviewLoadCallback != null) {
                        mH5WebviewLoadCallback.onLoadFinish();
                    }
                    TwControlCenter.getInstance().cancelDialog();
                }
                super.onPageFinished(view, url);
            }
        });
        setWebChromeClient(new WebChromeClient());
        return this;
    }

    private void setUa() {
        String ua = getSettings().getUserAgentString();
        String versionSuffix;
        try {
            // Builds a suffix of the form " qhweb/<versionName>.<versionCode>", e.g. versionName
            // 1.4 and versionCode 12 give " qhweb/1.4.12".
            versionSuffix = " qhweb/" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName +
                    "." + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails the suffix is empty and the user agent stays as the
            // platform default.
            versionSuffix = "";
        }
        ua = ua + versionSuffix;
        getSettings().setUserAgentString(ua);

    }

    public void onDestroy() {
        // Drops the context and callback references; afterwards the first client's null check
        // skips the callback but still cancels the dialog.
        mContext = null;
        mH5WebviewLoadCallback = null;
    }

    public void setCallback(WebViewLoadProcess mH5WebviewLoadCallback) {
        this.mH5WebviewLoadCallback = mH5WebviewLoadCallback;
        // Replacing the client discards the anonymous one set in initwebview, so pages finished
        // after this no longer call TwControlCenter.cancelDialog.
        setWebViewClient(H5WebviewManager.getWebViewClient(this, mH5WebviewLoadCallback));
    }

    public void setWebViewLoadProcess(WebViewLoadProcess mH5WebviewLoadCallback) {
        // Only updates the field the current client reads; the installed client is left in place.
        this.mH5WebviewLoadCallback = mH5WebviewLoadCallback;
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
