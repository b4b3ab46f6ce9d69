package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

/**
 * A loaded image: the bitmap, the key it is cached under (the local file path), the address it
 * came from and whether it came from a cache rather than the network.
 */
public class ImageContainer {

    public Bitmap mBitmap;
    public String mCacheKey;
    public String mRequestUrl;
    public boolean isCache;

    public ImageContainer(Bitmap bitmap, String cacheKey, String requestUrl, boolean isCache) {
        mBitmap = bitmap;
        mCacheKey = cacheKey;
        mRequestUrl = requestUrl;
        this.isCache = isCache;
    }
}
