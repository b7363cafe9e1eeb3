// Stand-in for xUtils 2.x (com.lidroid.xutils, not served by any registry): loads a picture from
// a URL or a file on a background thread, decodes it no larger than the configured size, keeps it
// in a memory cache and shows it in the view on the main thread; the loading and failure
// drawables of the display config show meanwhile and on failure.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * Only this 4 MB memory cache is kept here, unlike xUtils BitmapUtils, which also keeps loaded
     * pictures in a disk cache.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The URI each view waits for, so a recycled view shows only its latest picture. */
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private final Context context;
    private BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
    private final Object pauseLock = new Object();
    private boolean paused;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public BitmapUtils configDefaultDisplayConfig(BitmapDisplayConfig config) {
        defaultConfig = config;
        return this;
    }

    public void display(View view, String uri) {
        display(view, uri, defaultConfig);
    }

    public void display(final View view, final String uri, BitmapDisplayConfig config) {
        final BitmapDisplayConfig cfg = config != null ? config : defaultConfig;
        synchronized (PENDING) {
            PENDING.put(view, uri);
        }
        Bitmap cached = uri == null ? null : CACHE.get(uri);
        if (cached != null) {
            show(view, new BitmapDrawable(context.getResources(), cached));
            return;
        }
        show(view, cfg.getLoadingDrawable());
        if (uri == null || uri.length() == 0) {
            show(view, cfg.getLoadFailedDrawable());
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            public void run() {
                waitWhilePaused();
                final Bitmap bitmap = load(uri, cfg.getBitmapMaxSize());
                if (bitmap != null) {
                    CACHE.put(uri, bitmap);
                }
                main.post(new Runnable() {
                    public void run() {
                        synchronized (PENDING) {
                            if (!uri.equals(PENDING.get(view))) {
                                return;
                            }
                        }
                        // No animation is run here, unlike xUtils, which plays the display
                        // config's animation on the view when one is set.
                        show(view, bitmap != null ? new BitmapDrawable(context.getResources(), bitmap)
                                : cfg.getLoadFailedDrawable());
                    }
                });
            }
        });
    }

    public void pauseTasks() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resumeTasks() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private Bitmap load(String uri, BitmapSize maxSize) {
        try {
            byte[] data;
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (conn.getResponseCode() >= 300) {
                    conn.disconnect();
                    return null;
                }
                data = readAll(conn.getInputStream());
                conn.disconnect();
            } else {
                data = readAll(new FileInputStream(uri));
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int maxW = maxSize != null && maxSize.getWidth() > 0 ? maxSize.getWidth() : dm.widthPixels;
            int maxH = maxSize != null && maxSize.getHeight() > 0 ? maxSize.getHeight() : dm.heightPixels;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sample = 1;
            while (maxW > 0 && maxH > 0 && (opts.outWidth / (sample * 2) >= maxW || opts.outHeight / (sample * 2) >= maxH)) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @SuppressWarnings("deprecation")
    private static void show(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
