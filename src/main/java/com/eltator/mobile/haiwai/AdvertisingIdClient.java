/*
 * Reads the advertising id by binding the Play services id service directly and speaking its
 * binder protocol by hand, then caches it in a static field. doGoogleAdId is the non-blocking
 * reader: it returns the cached value and, while that is empty, starts a fetch. doInitGoogleAdId
 * runs getAdvertisingId on a new thread, stores any non-empty result in gaid, clears isLoading,
 * and posts the listener to the main thread. getAdvertisingId blocks on a latch that
 * AdvertisingConnection releases when the service connects, so it must not run on the main thread,
 * where connection callbacks are delivered.
 */
package com.eltator.mobile.haiwai;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;

import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.status.TwBaseInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 谷歌广告id(GAID)
 * 直接绑定Google Play服务的广告id服务读取,读取在子线程进行,结果缓存
 */
public class AdvertisingIdClient {

    private static final String TAG = "eltator";
    /**
     * Empty until a fetch succeeds, and a failed fetch never overwrites an earlier good value.
     * Volatile so the fetch thread's write is seen by callers on other threads.
     */
    private static volatile String gaid = "";
    /**
     * Set before a fetch thread starts and cleared when it ends. Only listener-less calls check
     * it, so repeated doGoogleAdId calls don't start parallel fetches.
     */
    private static boolean isLoading = false;

    /**
     * 返回已缓存的广告id,不阻塞;还没有时在后台开始获取并返回空字符串
     */
    public static String doGoogleAdId() {
        if (TextUtils.isEmpty(gaid)) {
            doInitGoogleAdId(null);
        }
        return gaid;
    }

    /**
     * 异步获取广告id,无论成败都在主线程回调listener一次(失败为空字符串)
     */
    public static void doInitGoogleAdId(final GaidListener listener) {
        final Context context = TwBaseInfo.gContext == null ? null : TwBaseInfo.gContext.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        // Without an application context nothing can be bound, but a listener still gets the
        // current cached value, possibly empty, instead of being dropped. A listener-less call
        // during a running fetch is skipped. With a context, a call that has a listener starts its
        // own fetch, so that listener gets a result.
        if (context == null || (listener == null && isLoading)) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.getGaid(gaid);
                    }
                });
            }
            return;
        }
        isLoading = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    String id = getAdvertisingId(context);
                    // An empty reply leaves the earlier cached id in place.
                    if (!TextUtils.isEmpty(id)) {
                        gaid = id;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "getAdvertisingId fail " + e.getMessage());
                }
                isLoading = false;
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.getGaid(gaid);
                        }
                    });
                }
            }
        }.start();
    }

    // 只能在子线程调用
    private static String getAdvertisingId(Context context) throws Exception {
        AdvertisingConnection connection = new AdvertisingConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // bindService returns false when the package or action can't be resolved. Nothing is bound
        // then, so this returns before the unbinding finally block is entered.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return "";
        }
        try {
            // Waits up to 10 seconds. On timeout binder stays null and an empty id is returned,
            // while the finally block still unbinds.
            connection.latch.await(10, TimeUnit.SECONDS);
            IBinder binder = connection.binder;
            if (binder == null) {
                return "";
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The request holds only the interface token and is sent as
                // FIRST_CALL_TRANSACTION. The reply starts with an exception header, which
                // readException rethrows, followed by the id string.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                // Both parcels come from the pool and go back to it even if transact or
                // readException throws.
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }

    /**
     * One-shot connection: the latch counts down once, on connect, and onServiceDisconnected does
     * nothing, so a later disconnect doesn't clear binder. binder is written by the connection
     * callback and read by the thread waiting on the latch.
     */
    private static final class AdvertisingConnection implements ServiceConnection {
        final CountDownLatch latch = new CountDownLatch(1);
        volatile IBinder binder;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = service;
            latch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
