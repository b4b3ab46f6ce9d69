package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

/**
 * Hears the end of an image load of VolleyLoader, on the main thread.
 */
public interface ImageListener {

    /**
     * isImmediate is true when the bitmap was in memory and is given before get returns.
     */
    void onResponse(ImageContainer container, boolean isImmediate);

    void onErrorResponse(ErrorVolley error);
}
