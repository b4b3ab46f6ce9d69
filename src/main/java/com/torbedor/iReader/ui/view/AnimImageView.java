package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * A book cover: height = width x aspect ratio (when set), an optional thin border and a shadow
 * along the right and bottom edges; a new cover can fade in.
 */
public class AnimImageView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDrawShadow;
    private boolean mDrawBorder;
    private float mAspectRatio;

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setDrawShadow(boolean drawShadow) {
        mDrawShadow = drawShadow;
        invalidate();
    }

    public void setDrawBorder(boolean drawBorder) {
        mDrawBorder = drawBorder;
        invalidate();
    }

    public void setAspectRatio(float ratio) {
        mAspectRatio = ratio;
        requestLayout();
    }

    public void setCoverBitmap(Bitmap bitmap, boolean fade) {
        setImageBitmap(bitmap);
        if (fade) {
            AlphaAnimation in = new AlphaAnimation(0, 1);
            in.setDuration(300);
            startAnimation(in);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAspectRatio > 0) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * mAspectRatio));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (mDrawShadow) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x33000000);
            canvas.drawRect(w - 3, 3, w, h, mPaint);
            canvas.drawRect(3, h - 3, w, h, mPaint);
        }
        if (mDrawBorder) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1);
            mPaint.setColor(0x1A000000);
            canvas.drawRect(0, 0, w - 1, h - 1, mPaint);
        }
    }
}
