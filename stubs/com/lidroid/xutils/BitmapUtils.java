package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Stand-in for xUtils 2's BitmapUtils: display shows the loading drawable at once, fetches and
 * decodes the image off the main thread (with the SSL socket factory last given to
 * HttpUtils.configSSLSocketFactory), then shows the image, or the load-failed drawable, on the
 * main thread. Nothing is cached.
 */
public class BitmapUtils {

    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public void display(final ImageView imageView, final String url, final BitmapDisplayConfig config) {
        imageView.setImageDrawable(config.getLoadingDrawable());
        final HttpUtils http = new HttpUtils();
        final Handler main = new Handler(Looper.getMainLooper());
        HttpUtils.EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            HttpURLConnection conn = null;
            try {
                conn = http.connect(HttpRequest.HttpMethod.GET, url, null);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = config.getBitmapConfig();
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                }
            } catch (IOException | HttpException e) {
                Log.w("BitmapUtils", "cannot load " + url + ": " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            final Bitmap loaded = bitmap;
            main.post(() -> imageView.setImageDrawable(loaded != null
                    ? new BitmapDrawable(context.getResources(), loaded) : config.getLoadFailedDrawable()));
        });
    }
}
