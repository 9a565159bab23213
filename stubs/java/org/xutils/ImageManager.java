/*
 * A stand-in for xUtils3's image manager (not served by any registry here): bind() fetches the URL
 * with HttpURLConnection on a background thread, decodes it with BitmapFactory and sets it on the
 * ImageView on the main thread, unless the view has been bound to another URL in the meantime.
 */
package org.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import org.xutils.image.ImageOptions;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageManager {

    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-image");
            t.setDaemon(true);
            return t;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 每个ImageView最近一次绑定的URL（只在主线程读写） */
    private final Map<ImageView, String> boundUrls = new WeakHashMap<>();

    ImageManager() {
    }

    /**
     * Nothing is cached: each bind downloads the URL again, and of the options only the scale type
     * is applied. xUtils3 keeps loaded images in memory and disk caches and honours its other
     * options.
     */
    public void bind(final ImageView view, final String url, final ImageOptions options) {
        if (options != null && options.getImageScaleType() != null) {
            view.setScaleType(options.getImageScaleType());
        }
        boundUrls.put(view, url);
        view.setImageDrawable(null);
        if (url == null || url.length() == 0) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(boundUrls.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w("ImageManager", "load failed: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
