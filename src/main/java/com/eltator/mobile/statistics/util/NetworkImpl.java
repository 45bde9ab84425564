/*
 * Builds an Apache HttpClient for statistics uploads. It returns null when a non-null context
 * reports no network connection, and a null context skips that check. Each call builds a new
 * client with a 15-second connect and socket timeout.
 */
package com.eltator.mobile.statistics.util;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/**
 * 统计上报使用的HttpClient
 */
public class NetworkImpl {

    private static final int TIMEOUT = 15 * 1000;

    /**
     * 无网络时返回null
     */
    public static HttpClient getHttpClient(Context context) {
        // The network check runs only when a context is given, so a null context always gets a
        // client.
        if (context != null && !Util.isNetworkConnected(context)) {
            return null;
        }
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT)
                .setSocketTimeout(TIMEOUT)
                .build();
        return HttpClients.custom().setDefaultRequestConfig(config).build();
    }
}
