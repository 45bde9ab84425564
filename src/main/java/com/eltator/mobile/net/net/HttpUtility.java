/*
 * Performs one blocking HTTP GET or POST over HttpURLConnection and packs the status code and
 * decoded body into an HttpCallResult. Any connection or I/O failure returns null. A reply other
 * than 200 keeps its status but has its body cleared through transformsException, which a subclass
 * can override to change that rule.
 */
package com.eltator.mobile.net.net;

import com.eltator.mobile.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步http请求,需在子线程调用
 */
public class HttpUtility {

    private static final String TAG = "HttpUtility";
    /**
     * Used for both the connect and read phases, in milliseconds, so each phase can wait up to 15
     * seconds.
     */
    private static final int TIMEOUT = 15 * 1000;

    public enum HttpMethod {
        GET, POST
    }

    /**
     * @param url     请求地址
     * @param charset 编码
     * @param body    参数 k=v&k=v
     * @param method  请求方式
     * @return 连接失败返回null;状态异常时result为null
     */
    public HttpCallResult callHttpRequestAndResponse(String url, String charset, String body, HttpMethod method) {
        HttpURLConnection conn = null;
        HttpCallResult callResult = new HttpCallResult();
        try {
            if (method == HttpMethod.GET && body != null && body.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + body;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            if (method == HttpMethod.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                OutputStream out = conn.getOutputStream();
                // A null body is sent as an empty form.
                out.write((body == null ? "" : body).getBytes(charset));
                out.close();
            }
            callResult.state = conn.getResponseCode();
            // Codes of 400 and up read the error stream, which may be null; in that case the loop
            // is skipped and the body becomes an empty string.
            InputStream in = callResult.state >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                in.close();
            }
            // Decoded with the same charset that encoded the request.
            callResult.result = bos.toString(charset);
        } catch (Exception e) {
            Log.e(TAG, "callHttpRequestAndResponse error " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs after the body has been read, on both the success and the exception paths.
                conn.disconnect();
            }
        }
        try {
            // The status check runs after the connection is closed, so an override sees only the
            // stored code and text; for example, state 404 keeps its code while result becomes
            // null.
            transformsException(callResult);
        } catch (Exception e) {
            Log.e(TAG, "callHttpRequestAndResponse " + e.getMessage());
            callResult.result = null;
        }
        return callResult;
    }

    /**
     * 检查请求结果,异常状态时抛出异常
     */
    protected void transformsException(HttpCallResult result) throws Exception {
        if (result.state != HttpURLConnection.HTTP_OK) {
            throw new Exception("http state " + result.state);
        }
    }
}
