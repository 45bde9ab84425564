/*
 * Downloads one URL per call on a new background thread and delivers the outcome on the main
 * thread through OnDownCompelet. The image type is decoded into a Bitmap, and any other type
 * returns the raw bytes. A null object with result 0 signals failure.
 */
package com.eltator.mobile.netControl;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.eltator.mobile.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载工具,子线程下载,主线程回调
 */
public class DownUtil {

    /** 下载类型:图片 */
    public static final int TYPE_IMAGE = 1;

    /**
     * Bound to the main looper, so every callback runs on the UI thread no matter which thread
     * called down().
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnDownCompelet {
        /**
         * @param bankName 调用方传入的标记,原样返回
         * @param obj      type为1时是Bitmap,其他为byte[];失败为null
         * @param result   1成功 0失败
         */
        void downCompelet(String bankName, Object obj, int result, Context context);
    }

    public static void down(final int type, final String url, final OnDownCompelet onDownCompelet, final Context context, final String bankName) {
        new Thread() {
            @Override
            public void run() {
                Object obj = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // Any status other than 200 leaves obj null, which is reported as a failure.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        byte[] data = out.toByteArray();
                        // decodeByteArray returns null for data it cannot decode, so a non-image
                        // reply to an image request reports result 0; for other types even an
                        // empty byte array counts as success.
                        obj = type == TYPE_IMAGE ? BitmapFactory.decodeByteArray(data, 0, data.length) : data;
                    }
                } catch (Exception e) {
                    Log.e("eltator", "down fail url=" + url + " " + e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Copied into a final local so the posted Runnable can capture it.
                final Object result = obj;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDownCompelet != null) {
                            // The result code depends only on whether obj is non-null; bankName
                            // and context are passed back untouched.
                            onDownCompelet.downCompelet(bankName, result, result != null ? 1 : 0, context);
                        }
                    }
                });
            }
        }.start();
    }
}
