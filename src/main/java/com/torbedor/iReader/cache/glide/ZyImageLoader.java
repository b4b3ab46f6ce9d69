package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.MD5;

import java.io.File;

/**
 * Loads pictures by address: from memory, from the app's image cache folder, or from the network
 * (then saved in that folder).
 */
public class ZyImageLoader {

    private static final ZyImageLoader sInstance = new ZyImageLoader();

    private ZyImageLoader() {
    }

    public static ZyImageLoader getInstance() {
        return sInstance;
    }

    public void get(String url, ZyImageLoaderListener listener, int width, int height) {
        get(url, listener, width, height, null);
    }

    /**
     * Loads url scaled down to about width x height (0 keeps the full size); config is the pixel
     * format wanted (null: as decoded), a bitmap in another format is converted.
     */
    public void get(final String url, final ZyImageLoaderListener listener, int width, int height,
                    final Bitmap.Config config) {
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onError(new Exception("picUrl is null"), url, null);
            }
            return;
        }
        VolleyLoader.getInstance().get(null, url, getCachePath(url), new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                if (listener != null) {
                    Bitmap bitmap = container.mBitmap;
                    if (config != null && bitmap.getConfig() != config) {
                        bitmap = bitmap.copy(config, false);
                    }
                    listener.onResponse(bitmap, url, isImmediate);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
                if (listener != null) {
                    listener.onError(error, url, null);
                }
            }
        }, width, height, 0);
    }

    /**
     * The file a picture from url is kept in.
     */
    public static String getCachePath(String url) {
        File dir = new File(APP.getAppContext().getCacheDir(), "images");
        return new File(dir, MD5.md5(url)).getAbsolutePath();
    }
}
