/*
 * Puts a cover bitmap into the holder's image view only when the bitmap is not recycled and its
 * cache key still matches the holder's current key. Load errors are ignored.
 */
package idea.ui

import app.util.BitmapUtil
import com.torbedor.iReader.cache.ImageContainer
import com.torbedor.iReader.cache.ImageListener
import com.torbedor.iReader.cache.base.ErrorVolley

public class CoverImageListener(private val mHolder: CoverHolder?) : ImageListener {
    override fun onResponse(response: ImageContainer, isImmediate: Boolean) {
        if (!BitmapUtil.isRecycled(response.mBitmap)
                && response.mCacheKey == mHolder?.getImageCacheKey()) {
            mHolder?.getImageView()?.setImageBitmap(response.mBitmap)
        }
    }

    override fun onErrorResponse(error: ErrorVolley) {

    }
}
