package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A round swatch of a reading theme: its background, its name in its text colour, and a ring in
 * the accent colour while it is the chosen one.
 */
public class ImageViewStyle extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private Drawable mDrawable;
    private boolean mSelected;
    private int mAccentColor;
    private int mTextColor;
    private String mName;

    public ImageViewStyle(Context context) {
        super(context);
    }

    public void init(int accentColor, String name, int textColor) {
        mAccentColor = accentColor;
        mName = name;
        mTextColor = textColor;
        invalidate();
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        invalidate();
    }

    /** Marks the swatch as the chosen theme (or not). */
    public void isSelected(boolean selected) {
        mSelected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float ring = getResources().getDisplayMetrics().density * 2;
        if (mDrawable != null) {
            canvas.save();
            mClip.reset();
            mClip.addCircle(cx, cy, r - ring, Path.Direction.CW);
            canvas.clipPath(mClip);
            mDrawable.setBounds(0, 0, getWidth(), getHeight());
            mDrawable.draw(canvas);
            canvas.restore();
        }
        if (mName != null && mName.length() > 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mTextColor);
            mPaint.setTextSize(r * 0.5f);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mName, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
        if (mSelected) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(ring);
            mPaint.setColor(mAccentColor);
            canvas.drawCircle(cx, cy, r - ring / 2, mPaint);
        }
    }
}
