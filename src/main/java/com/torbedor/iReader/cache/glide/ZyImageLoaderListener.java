package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Hears the end of a ZyImageLoader load, on the main thread.
 */
public interface ZyImageLoaderListener {

    /**
     * isInMemCache is true when the bitmap was already in memory.
     */
    void onResponse(Bitmap bitmap, String url, boolean isInMemCache);

    /**
     * errDrawable is the picture to show instead, or null.
     */
    void onError(Exception e, String url, Drawable errDrawable);
}
