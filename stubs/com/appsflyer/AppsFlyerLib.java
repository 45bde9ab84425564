// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib: keeps the dev key, customer id and the
// logged events in memory for the app and tests to read; no network. start() reports an organic install.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    /** Logged events, each as "name {key=value, ...}". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    public volatile String devKey;
    public volatile String customerUserId;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debugLog) {
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<>();
                data.put("af_status", "Organic");
                data.put("is_first_launch", true);
                listener.onConversionDataSuccess(data);
            }
        });
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        events.add(eventName + " " + (eventValues == null ? "{}" : new HashMap<>(eventValues)));
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public String getAppsFlyerUID(Context context) {
        UUID uuid = UUID.nameUUIDFromBytes(("appsflyer:" + context.getPackageName()).getBytes());
        // Derived from the package name alone, so every install of a package gets the same id,
        // unlike AppsFlyer, which gives each install its own.
        return (uuid.getMostSignificantBits() & 0xFFFFFFFFFFFL) + "-" + (uuid.getLeastSignificantBits() & Long.MAX_VALUE);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }
}
