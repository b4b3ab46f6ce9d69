package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;

/**
 * A round avatar, with the user's avatar frame (a picture loaded from its URL) drawn over it.
 */
public class AnimateCircleImageView extends ImageView {
    private final Path mClip = new Path();
    private final RectF mRect = new RectF();
    private Bitmap mFrame;
    private String mFrameUrl;
    private boolean mDrawFrame = true;

    public AnimateCircleImageView(Context context) {
        super(context);
    }

    public AnimateCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The frame to draw; an empty URL removes it. */
    public void setFrame(String url) {
        mFrameUrl = url;
        mFrame = null;
        invalidate();
        if (url == null || url.isEmpty()) {
            return;
        }
        VolleyLoader.getInstance().get(url, PATH.getCoverDir() + url.hashCode(), new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (url.equals(mFrameUrl)) {
                    mFrame = response.mBitmap;
                    invalidate();
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        });
    }

    public void setDrawFrame(boolean drawFrame) {
        mDrawFrame = drawFrame;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        mClip.reset();
        mClip.addOval(mRect, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        if (mDrawFrame && mFrame != null && !mFrame.isRecycled()) {
            canvas.drawBitmap(mFrame, null, mRect, null);
        }
    }
}
