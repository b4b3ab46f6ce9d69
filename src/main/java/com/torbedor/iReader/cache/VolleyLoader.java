package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.torbedor.iReader.cache.base.ErrorVolley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads bitmaps from resources, local files and the network, keeping them in a memory cache.
 * A network image is first saved to its local path, so the next load reads the file.
 */
public class VolleyLoader {

    private static volatile VolleyLoader sInstance;

    private final LruCache<String, Bitmap> mMemCache;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Integer> mLatestRequest = new HashMap<>();
    private OkHttpClient mClient;
    private int mRequestSeq;

    private VolleyLoader() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static VolleyLoader getInstance() {
        if (sInstance == null) {
            synchronized (VolleyLoader.class) {
                if (sInstance == null) {
                    sInstance = new VolleyLoader();
                }
            }
        }
        return sInstance;
    }

    public VolleyLoader getImageLoader() {
        return this;
    }

    /** Frees the decoded images kept in memory. */
    public void onLowMemory() {
        mMemCache.evictAll();
    }

    /**
     * A drawable resource as a bitmap, decoded once.
     */
    public Bitmap get(Context context, int resId) {
        String key = "res:" + resId;
        Bitmap bitmap = mMemCache.get(key);
        if (isValid(bitmap)) {
            return bitmap;
        }
        bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            mMemCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * The bitmap of a local file, scaled down to about width x height (0 keeps the full size);
     * null when the file is missing or unreadable.
     */
    public Bitmap get(String path, int width, int height) {
        Bitmap bitmap = getCachedBitmap(path, width, height);
        if (bitmap != null) {
            return bitmap;
        }
        bitmap = decodeFile(path, width, height);
        if (bitmap != null) {
            mMemCache.put(cacheKey(path, width, height), bitmap);
        }
        return bitmap;
    }

    /**
     * As get(path, width, height); a path under "/assets/" is read from the app's assets.
     */
    public Bitmap get(Context context, String path, int width, int height) {
        if (path == null || !path.startsWith("/assets/")) {
            return get(path, width, height);
        }
        Bitmap bitmap = mMemCache.get(cacheKey(path, width, height));
        if (isValid(bitmap)) {
            return bitmap;
        }
        try (java.io.InputStream in = context.getAssets().open(path.substring("/assets/".length()))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            return null;
        }
        if (bitmap != null) {
            mMemCache.put(cacheKey(path, width, height), bitmap);
        }
        return bitmap;
    }

    /** The image of url if it is kept in memory (under its url, see addCache), else null. */
    public Bitmap get(Context context, String url) {
        Bitmap bitmap = TextUtils.isEmpty(url) ? null : mMemCache.get(url);
        return isValid(bitmap) ? bitmap : null;
    }

    /** Keeps bitmap in memory under key. */
    public void addCache(String key, Bitmap bitmap) {
        if (key != null && isValid(bitmap)) {
            mMemCache.put(key, bitmap);
        }
    }

    /**
     * The bitmap of a local file if it is in memory now, else null.
     */
    public Bitmap getCachedBitmap(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = mMemCache.get(cacheKey(path, width, height));
        return isValid(bitmap) ? bitmap : null;
    }

    /** Loads the image at url, kept in the file cachePath, at its own size. */
    public void get(String url, String cachePath, ImageListener listener) {
        get(null, url, cachePath, listener, 0, 0, 0);
    }

    /** Loads the image at url, kept in the file cachePath, at width x height. */
    public void get(String url, String cachePath, ImageListener listener, int width, int height) {
        get(null, url, cachePath, listener, width, height, 0);
    }

    /**
     * Loads the image at url, kept in the file cachePath, and gives it to listener. A newer
     * request with the same tag and slot replaces an older one, whose answer is dropped.
     */
    public void get(Object tag, final String url, final String cachePath, final ImageListener listener,
                    final int width, final int height, int slot) {
        Bitmap cached = getCachedBitmap(cachePath, width, height);
        final String requestKey = tag == null ? null : System.identityHashCode(tag) + "#" + slot;
        final int seq;
        synchronized (mLatestRequest) {
            seq = ++mRequestSeq;
            if (requestKey != null) {
                mLatestRequest.put(requestKey, seq);
            }
        }
        if (cached != null) {
            if (listener != null) {
                listener.onResponse(new ImageContainer(cached, cachePath, url, true), true);
            }
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean fromFile = !TextUtils.isEmpty(cachePath) && new File(cachePath).exists();
                Bitmap bitmap = null;
                ErrorVolley error = null;
                try {
                    if (!fromFile) {
                        download(url, cachePath);
                    }
                    bitmap = get(cachePath, width, height);
                    if (bitmap == null) {
                        error = new ErrorVolley("cannot decode " + cachePath);
                    }
                } catch (IOException e) {
                    error = new ErrorVolley(e);
                }
                final Bitmap result = bitmap;
                final ErrorVolley failure = error;
                final boolean isCache = fromFile;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestKey != null) {
                            synchronized (mLatestRequest) {
                                Integer latest = mLatestRequest.get(requestKey);
                                if (latest == null || latest != seq) {
                                    return;
                                }
                                mLatestRequest.remove(requestKey);
                            }
                        }
                        if (listener == null) {
                            return;
                        }
                        if (failure != null) {
                            listener.onErrorResponse(failure);
                        } else {
                            listener.onResponse(new ImageContainer(result, cachePath, url, isCache), false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Saves the body of url to the file path (through a temporary file, so a broken download
     * leaves no file).
     */
    void download(String url, String path) throws IOException {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            throw new IOException("no address or no file for the image");
        }
        Response response = client().newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            File tmp = new File(path + "." + Thread.currentThread().getId() + ".tmp");
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new IOException("cannot write " + path);
            }
        } finally {
            response.close();
        }
    }

    private synchronized OkHttpClient client() {
        if (mClient == null) {
            mClient = new OkHttpClient();
        }
        return mClient;
    }

    static Bitmap decodeFile(String path, int width, int height) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    private static String cacheKey(String path, int width, int height) {
        return path + "#" + width + "x" + height;
    }

    private static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }
}
