// Stand-in for xUtils 2.x (com.lidroid.xutils, not served by any registry): sends real HTTP
// requests (HttpURLConnection) on a shared thread pool, caches GET bodies in sHttpCache until
// they expire, and calls the RequestCallBack back on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
    public final static HttpCache sHttpCache = new HttpCache();

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 10L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private static long defaultExpiry = 60 * 1000;

    private int connectTimeout = 15 * 1000;
    private int soTimeout = 15 * 1000;
    private int retryCount = 3;
    private long currentExpiry = defaultExpiry;

    public HttpUtils configTimeout(int timeout) {
        connectTimeout = timeout;
        soTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        soTimeout = timeout;
        return this;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        currentExpiry = expiry;
        return this;
    }

    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        defaultExpiry = expiry;
        currentExpiry = expiry;
        return this;
    }

    public HttpUtils configRequestRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int size) {
        synchronized (EXECUTOR) {
            if (size > EXECUTOR.getMaximumPoolSize()) {
                EXECUTOR.setMaximumPoolSize(size);
                EXECUTOR.setCorePoolSize(size);
            } else {
                EXECUTOR.setCorePoolSize(size);
                EXECUTOR.setMaximumPoolSize(size);
            }
        }
        return this;
    }

    /**
     * Returns nothing, unlike xUtils' send, which returns an HttpHandler that can cancel the
     * request.
     */
    public <T> void send(final HttpRequest.HttpMethod method, String url, RequestParams params,
            final RequestCallBack<T> callBack) {
        final String fullUrl = withQuery(url, params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            public void run() {
                deliver(callBack, method, fullUrl);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(final RequestCallBack<T> callBack, HttpRequest.HttpMethod method,
            String url) {
        String cached = method == HttpRequest.HttpMethod.GET ? sHttpCache.get(url) : null;
        if (cached != null) {
            post(callBack, new ResponseInfo<T>((T) cached), null);
            return;
        }
        HttpException error = null;
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(soTimeout);
                conn.setRequestMethod(method.name());
                if (method == HttpRequest.HttpMethod.POST) {
                    conn.setDoOutput(true);
                    // A POST always goes out with an empty body, whereas xUtils sends the body
                    // parameters of RequestParams, which this stub's RequestParams cannot hold.
                    conn.getOutputStream().close();
                }
                int status = conn.getResponseCode();
                if (status >= 300) {
                    conn.disconnect();
                    // Only the reason phrase reaches onFailure; the status code is dropped, while
                    // xUtils' HttpException carries it as its exception code.
                    post(callBack, null, new HttpException(conn.getResponseMessage()));
                    return;
                }
                String body = read(conn.getInputStream());
                conn.disconnect();
                if (method == HttpRequest.HttpMethod.GET && currentExpiry > 0) {
                    sHttpCache.put(url, body, currentExpiry);
                }
                post(callBack, new ResponseInfo<T>((T) body), null);
                return;
            } catch (IOException e) {
                error = new HttpException(e);
            }
        }
        post(callBack, null, error);
    }

    private static <T> void post(final RequestCallBack<T> callBack, final ResponseInfo<T> info,
            final HttpException error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (error == null) {
                    callBack.onSuccess(info);
                } else {
                    callBack.onFailure(error, error.getMessage());
                }
            }
        });
    }

    private static String withQuery(String url, RequestParams params) {
        if (params == null || params.getQueryStringParams().isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (NameValuePair pair : params.getQueryStringParams()) {
                sb.append(separator);
                separator = '&';
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
