/*
 * Runs one HTTP request on a shared pool of daemon threads and reports back on the main thread.
 * doRequest appends the encoded params to the URL for GET, or writes them as a URL-encoded form
 * body for POST. For status 400 and up it reads the body from the error stream. It then parses the
 * body as JSON to get code and message, falling back to the HTTP status when the body isn't JSON.
 * Last, it posts either onFailure, through postFailure, or onAfter with the raw body.
 */
package com.eltator.mobile.net.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.eltator.mobile.log.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求: 在子线程发送表单post或get请求,结果回调在主线程
 * 回调约定:
 * 连接失败 -> onFailure(10011, 异常信息)
 * http状态非200 -> onFailure(状态码, 返回json的message或"HTTP 状态码")
 * 返回json的message为"SIGN ERROR" -> onFailure(code, "SIGN ERROR")
 * 返回json的code为401 -> onFailure(401, message)
 * 其他 -> onAfter(返回内容, 请求地址, 请求)
 */
public class TwHttpRequest {

    private static final String TAG = "TwHttpRequest";
    /**
     * Milliseconds: 15 s to connect and 20 s for each read.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;
    /**
     * 域名不通
     */
    private static final int CODE_DOMAIN_ERROR = 10011;

    /**
     * Cached pool: threads are made on demand and reused, with no cap on how many run at once.
     * Daemon threads don't hold up process exit.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TwHttpRequest");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected ParamsBean paramsBean;

    public TwHttpRequest(ParamsBean paramsBean) {
        this.paramsBean = paramsBean;
    }

    /**
     * 执行请求,可在任意线程调用
     */
    public void execute(final CommomCallBack callBack) {
        // Returns at once and does the network work on a pool thread, so execute may be called
        // from the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doRequest(callBack);
            }
        });
    }

    private void doRequest(final CommomCallBack callBack) {
        final String url = paramsBean.getUrl();
        // Encoded once and used either as the query string or as the POST body.
        String query = encodeParams(paramsBean.getParams());
        boolean isGet = ParamsBean.GET.equals(paramsBean.getMethod());
        HttpURLConnection conn = null;
        int state;
        String body;
        try {
            String requestUrl = url;
            if (isGet && !TextUtils.isEmpty(query)) {
                // Keeps any existing query. With url "a?x=1" and params {y=2} the request goes to
                // "a?x=1&y=2"; without a "?" it goes to "a?y=2".
                requestUrl = url + (url.contains("?") ? "&" : "?") + query;
            }
            Log.d(TAG, paramsBean.getMethod() + " " + url);
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            if (isGet) {
                conn.setRequestMethod("GET");
            } else {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                // The body must be fully written and the stream closed before getResponseCode,
                // which reads the response.
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            state = conn.getResponseCode();
            // For status 400 and up, getInputStream would throw, so the error stream is read
            // instead. That stream can be null, which readStream turns into an empty body.
            InputStream in = state >= 400 ? conn.getErrorStream() : conn.getInputStream();
            body = readStream(in);
        } catch (Exception e) {
            Log.e(TAG, "request error " + url + " " + e);
            postFailure(callBack, CODE_DOMAIN_ERROR, "" + e);
            return;
        } finally {
            if (conn != null) {
                // Runs on both paths, after the body has been fully read.
                conn.disconnect();
            }
        }
        Log.d(TAG, "response " + state + " " + url + " " + body);

        // code starts as the HTTP status and is replaced by the JSON "code" when that is present.
        // A body that isn't a JSON object leaves code and message unchanged.
        int code = state;
        String message = null;
        try {
            JSONObject json = new JSONObject(body);
            // A JSON "code" that is missing or not numeric also falls back to the HTTP status.
            code = json.optInt("code", state);
            // An explicit JSON null message stays null instead of becoming the text "null".
            message = json.isNull("message") ? null : json.getString("message");
        } catch (Exception ignore) {
        }
        // Order matters: "SIGN ERROR" wins even over a non-200 status, and a JSON code of 401 is
        // checked only when the status is 200. So status 200 with {"code":401,"message":"expired"}
        // gives onFailure(401, "expired"), while status 500 with no JSON gives onFailure(500,
        // "HTTP 500").
        if ("SIGN ERROR".equals(message)) {
            postFailure(callBack, code, message);
        } else if (state != HttpURLConnection.HTTP_OK) {
            postFailure(callBack, state, TextUtils.isEmpty(message) ? "HTTP " + state : message);
        } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            postFailure(callBack, code, message == null ? "" : message);
        } else {
            final String result = body;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // url is the one from ParamsBean, without the appended GET query.
                    callBack.onAfter(result, url, TwHttpRequest.this);
                }
            });
        }
    }

    /**
     * Delivers on the main thread, like onAfter.
     */
    private void postFailure(final CommomCallBack callBack, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(code, message);
            }
        });
    }

    /**
     * 参数编码为 k=v&k=v
     */
    private static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // A null map gives an empty query, so GET sends the bare URL and POST sends an empty body.
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // Keys and values are URL-encoded as UTF-8, in the map's iteration order. A null
                // value is sent as "key=" with nothing after it, so {a=null, b=x y} becomes
                // "a=&b=x+y".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=");
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (IOException e) {
            // Encoding failures are only printed, and the pairs built so far are still returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

    private static String readStream(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Closes the stream it was given and decodes the whole body as UTF-8, whatever charset the
        // response declares.
        in.close();
        return out.toString("UTF-8");
    }
}
