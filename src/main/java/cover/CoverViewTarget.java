package cover;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;

/**
 * 把加载好的图片放进封面控件；设了监听时交给监听处理
 */
public class CoverViewTarget implements ZyImageLoaderListener {
    private final CoverView mCoverView;
    private ZyImageLoaderListener mListener;

    public CoverViewTarget(CoverView coverView) {
        mCoverView = coverView;
    }

    public void setImageListener(ZyImageLoaderListener listener) {
        mListener = listener;
    }

    @Override
    public void onResponse(Bitmap bitmap, String url, boolean isInMemCache) {
        if (mListener != null) {
            mListener.onResponse(bitmap, url, isInMemCache);
        } else if (mCoverView != null) {
            mCoverView.setCoverBitmap(bitmap, !isInMemCache);
        }
    }

    @Override
    public void onError(Exception e, String url, Drawable errDrawable) {
        if (mListener != null) {
            mListener.onError(e, url, errDrawable);
        } else if (mCoverView != null) {
            mCoverView.showDefaultCover();
        }
    }
}
