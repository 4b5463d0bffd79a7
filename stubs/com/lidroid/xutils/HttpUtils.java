package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.entity.InputStreamUploadEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for xUtils 2's HttpUtils, a small working replacement: each request runs over
 * HttpURLConnection / HttpsURLConnection on a background thread, and its outcome is handed to the
 * RequestCallBack on the main looper: onSuccess with the reply body (a UTF-8 String) or the written
 * File, onFailure with an HttpException whose code is the HTTP status of a non-2xx reply, or 0
 * when no reply came.
 *
 * configSSLSocketFactory takes a javax.net.ssl.SSLSocketFactory, the type the SDK passes
 * (ZCSSLSocketFactory.getSocketFactory()). A new HttpUtils, and BitmapUtils, starts with the
 * factory last configured in this process.
 */
public class HttpUtils {

    private static final int TIMEOUT_MILLIS = 15000;

    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });

    private static volatile SSLSocketFactory lastSslSocketFactory;

    private SSLSocketFactory sslSocketFactory = lastSslSocketFactory;

    public HttpUtils() {
    }

    public void configSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
        lastSslSocketFactory = sslSocketFactory;
    }

    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        run(method, url, params, callBack, conn -> {
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return (T) out.toString(StandardCharsets.UTF_8.name());
            }
        });
    }

    public void download(String url, String target, RequestCallBack<File> callBack) {
        download(HttpRequest.HttpMethod.GET, url, target, null, false, false, callBack);
    }

    /**
     * Fetches url whole and writes it to target (parent folders are made). Resuming and renaming
     * are not done: the SDK passes false for both.
     */
    public void download(HttpRequest.HttpMethod method, String url, final String target, RequestParams params,
                         boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
        run(method, url, params, callBack, conn -> {
            File file = new File(target);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return file;
        });
    }

    private interface Reader<T> {
        T read(HttpURLConnection conn) throws IOException;
    }

    private <T> void run(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack, final Reader<T> reader) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = connect(method, url, params);
                final T result = reader.read(conn);
                main.post(() -> callBack.onSuccess(new ResponseInfo<>(result)));
            } catch (HttpException e) {
                main.post(() -> callBack.onFailure(e, e.getMessage()));
            } catch (IOException e) {
                main.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    /** Sends the request (with the body of params, if any); a non-2xx reply throws HttpException. */
    HttpURLConnection connect(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (sslSocketFactory != null && conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
        }
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        conn.setRequestMethod(method.name());
        InputStreamUploadEntity body = params == null ? null : params.getBodyEntity();
        if (body != null) {
            conn.setDoOutput(true);
            if (body.getContentLength() >= 0) {
                conn.setFixedLengthStreamingMode(body.getContentLength());
            } else {
                conn.setChunkedStreamingMode(0);
            }
            try (OutputStream out = conn.getOutputStream()) {
                body.writeTo(out);
            }
        }
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            String msg = conn.getResponseMessage();
            conn.disconnect();
            throw new HttpException(code, msg);
        }
        return conn;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
