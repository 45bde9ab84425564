/*
 * WebViewClient that reports finished page loads to a WebViewLoadProcess and routes every resource
 * request through the shared WebViewCacheInterceptorInst, which may answer it from a local cache.
 */
package com.eltator.mobile.webview;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.mobile.webview.callback.WebViewLoadProcess;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class JzWebViewClient extends WebViewClient {

    private WebViewLoadProcess mH5WebviewLoadCallback;

    public JzWebViewClient(WebViewLoadProcess mH5WebviewLoadCallback) {
        this.mH5WebviewLoadCallback = mH5WebviewLoadCallback;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i("eltator", "load finish");
        // The callback is called with no null check, so this client must be built with a non-null
        // WebViewLoadProcess; empty URLs and about:blank are skipped.
        if (!TextUtils.isEmpty(view.getUrl()) && !view.getUrl().equals("about:blank")) {
            mH5WebviewLoadCallback.onLoadFinish();
        }
        super.onPageFinished(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A null response lets the WebView fetch the resource itself; both overloads delegate so
        // old and new platforms go through the same cache.
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }
}
