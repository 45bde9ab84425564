// Stand-in for the CacheWebView library's ren.yale.android.cachewebviewlib.WebViewCacheInterceptor: fetches
// each intercepted http(s) GET itself (configured timeouts), keeps the body under the cache path within the
// size limit (least recently used dropped first) and serves repeats from disk; anything else returns null,
// so the WebView loads it as usual.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WebViewCacheInterceptor {
    private final File cacheDir;
    private final long cacheSize;
    private final int connectTimeoutMs;
    private final int readTimeoutMs;

    WebViewCacheInterceptor(Builder builder) {
        cacheDir = builder.cachePath != null ? builder.cachePath : new File(builder.context.getCacheDir(), "CacheWebViewCache");
        cacheSize = builder.cacheSize;
        connectTimeoutMs = (int) (builder.connectTimeoutSecond * 1000);
        readTimeoutMs = (int) (builder.readTimeoutSecond * 1000);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return request == null ? null : intercept(request.getUrl().toString(), request.getMethod(), request.getRequestHeaders());
    }

    public WebResourceResponse interceptRequest(String url) {
        return intercept(url, "GET", null);
    }

    private WebResourceResponse intercept(String url, String method, Map<String, String> headers) {
        if (url == null || !"GET".equalsIgnoreCase(method) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        File body = new File(cacheDir, key(url));
        File type = new File(cacheDir, body.getName() + ".type");
        try {
            synchronized (this) {
                if (body.exists() && type.exists()) {
                    body.setLastModified(System.currentTimeMillis());
                    return response(new String(Files.readAllBytes(type.toPath()), StandardCharsets.UTF_8), new FileInputStream(body));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            CookieManager cookies = CookieManager.getInstance();
            if (cookies.getCookie(url) != null) {
                connection.setRequestProperty("Cookie", cookies.getCookie(url));
            }
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
                for (String setCookie : setCookies == null ? Collections.<String>emptyList() : setCookies) {
                    cookies.setCookie(url, setCookie);
                }
                byte[] data = readAll(connection.getInputStream());
                String contentType = connection.getContentType() == null ? "application/octet-stream" : connection.getContentType();
                String cacheControl = String.valueOf(connection.getHeaderField("Cache-Control"));
                if (!(cacheControl.contains("no-store") || cacheControl.contains("no-cache")) && data.length <= cacheSize) {
                    store(body, type, data, contentType);
                }
                return response(contentType, new ByteArrayInputStream(data));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private synchronized void store(File body, File type, byte[] data, String contentType) throws IOException {
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(body)) {
            out.write(data);
        }
        try (FileOutputStream out = new FileOutputStream(type)) {
            out.write(contentType.getBytes(StandardCharsets.UTF_8));
        }
        File[] bodies = cacheDir.listFiles((dir, name) -> !name.contains("."));
        if (bodies == null) {
            return;
        }
        long total = 0;
        for (File file : bodies) {
            total += file.length();
        }
        Arrays.sort(bodies, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; total > cacheSize && i < bodies.length; i++) {
            total -= bodies[i].length();
            bodies[i].delete();
            new File(cacheDir, bodies[i].getName() + ".type").delete();
        }
    }

    private static WebResourceResponse response(String contentType, InputStream data) {
        String[] parts = contentType.split(";");
        String encoding = null;
        for (String part : parts) {
            if (part.trim().toLowerCase().startsWith("charset=")) {
                encoding = part.trim().substring(8);
            }
        }
        return new WebResourceResponse(parts[0].trim(), encoding, 200, "OK",
                Collections.singletonMap("Access-Control-Allow-Origin", "*"), data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String key(String url) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))).toString(16);
        } catch (Exception e) {
            return Integer.toHexString(url.hashCode());
        }
    }

    public static class Builder {
        private final Context context;
        private File cachePath;
        private long cacheSize = 100L * 1024 * 1024;
        private long connectTimeoutSecond = 20;
        private long readTimeoutSecond = 20;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        /**
         * The argument is ignored here, so every build follows the NORMAL rule, while the
         * CacheWebView library changes its caching by type.
         */
        public Builder setCacheType(CacheType cacheType) {
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            this.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            this.readTimeoutSecond = readTimeoutSecond;
            return this;
        }

        public WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
