/*
 * Configures the process-wide WebView cache interceptor once, with fixed size and network
 * timeouts, storing cached responses in a "gameCache" folder under the app's external files
 * directory.
 */
package com.calmero.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class WebviewCacheUtils {

    public static void init(Context context){
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(context);
        // The size limit is 1024 * 1024 * 1000 = 1,048,576,000 bytes, and both timeouts are in
        // seconds.
        builder.setCachePath(new File(context.getExternalFilesDir(null), "gameCache"))
                .setCacheSize(1024L * 1024 * 1000)
                .setCacheType(CacheType.NORMAL)
                .setConnectTimeoutSecond(20)
                .setReadTimeoutSecond(20);
        WebViewCacheInterceptorInst.getInstance().init(builder);
        Log.i("eltator","cache初始化完成");
    }
}
