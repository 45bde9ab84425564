/*
 * Chooses how a WebView navigates based on platform version: on Lollipop (API 21) and later pages
 * load through the WebView itself, while older systems send every load through
 * WebViewCacheInterceptorInst. Both paths use a JzWebViewClient, so resource requests pass through
 * the cache interceptor either way.
 */
package com.eltator.mobile.webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.mobile.webview.callback.WebViewLoadProcess;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class H5WebviewManager {
    public static WebViewClient getWebViewClient(final WebView webView, WebViewLoadProcess mH5WebviewLoadCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new JzWebViewClient(mH5WebviewLoadCallback);
        } else {
            // Below Lollipop, both shouldOverrideUrlLoading overloads hand the URL to the cache
            // interceptor and return true, so the WebView never navigates on its own.
            return new JzWebViewClient(mH5WebviewLoadCallback) {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webView, request.getUrl().toString());
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
                    return true;
                }
            };
        }
    }


    public static void loadUrl(WebView webView,String url){
        Log.i("eltator", "the gameUrl is " + url);
        // Uses the same version split as getWebViewClient, so an initial load takes the same route
        // as later in-page navigations.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webView.loadUrl(url);
        }else{
            WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
        }
    }

}
