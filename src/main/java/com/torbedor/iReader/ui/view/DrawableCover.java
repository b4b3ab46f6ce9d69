package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A cover picture fitted to its bounds, over a background drawable; a background colour fills what
 * neither covers (-1: none).
 */
public class DrawableCover extends Drawable {
    private final Drawable mBackground;
    private final Bitmap mCover;
    private final Drawable mOverlay;
    private final int mBackgroundColor;

    public DrawableCover(Context context, Drawable background, Bitmap cover, Drawable overlay, int backgroundColor) {
        mBackground = background;
        mCover = cover;
        mOverlay = overlay;
        mBackgroundColor = backgroundColor;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBackgroundColor != -1) {
            canvas.drawColor(mBackgroundColor);
        }
        if (mBackground != null) {
            mBackground.setBounds(getBounds());
            mBackground.draw(canvas);
        }
        if (mCover != null && !mCover.isRecycled()) {
            canvas.drawBitmap(mCover, null, getBounds(), null);
        }
        if (mOverlay != null) {
            mOverlay.setBounds(getBounds());
            mOverlay.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
