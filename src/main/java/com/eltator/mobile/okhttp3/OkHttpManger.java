/*
 * Sends multipart form uploads through one shared OkHttp client and reports back on the main
 * thread. Each call builds a form from string parameters plus an optional image file, then
 * enqueues it. Failures and non-200 replies go to onFail with the caller's index, and 200 replies
 * go to onResponse with the body text.
 */
package com.eltator.mobile.okhttp3;

import android.os.Handler;
import android.os.Looper;

import com.eltator.mobile.log.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp请求管理: 参数加文件的multipart上传
 */
public class OkHttpManger {

    private static final String TAG = "OkHttpManger";
    private static OkHttpManger instance;
    private OkHttpClient okHttpClient;
    private Handler mainHandler;

    private OkHttpManger() {
        // Connecting waits up to 15 seconds, while reading and writing each get up to 30, which
        // gives file uploads more time.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized lazy creation keeps a single client and handler across threads.
     */
    public static synchronized OkHttpManger getInstance() {
        if (instance == null) {
            instance = new OkHttpManger();
        }
        return instance;
    }

    /**
     * 异步上传参数和一个图片文件(字段名image),返回字符串
     *
     * @param index 序号,失败时回传给onFail
     */
    public void postAsynBackFileString(String url, final int index, Map<String, String> params, File file, final CommonCallBack callBack) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are sent as empty strings rather than passed to addFormDataPart.
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // A null or nonexistent file is skipped silently, and the request goes out with parameters
        // only.
        if (file != null && file.exists()) {
            // Always labelled image/jpeg, whatever the file's real format.
            builder.addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e(TAG, "postAsynBackFileString fail " + e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFail(e, index);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's worker thread, before posting, so no network
                // read happens on the main thread.
                final String body = response.body() == null ? "" : response.body().string();
                final int code = response.code();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == HttpURLConnection.HTTP_OK) {
                            callBack.onResponse(body);
                        } else {
                            // Any status except 200, for example 500, becomes an IOException with
                            // the text "HTTP 500" and goes to onFail with the same index.
                            callBack.onFail(new IOException("HTTP " + code), index);
                        }
                    }
                });
            }
        });
    }
}
