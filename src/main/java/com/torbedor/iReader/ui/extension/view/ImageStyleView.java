package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A swatch of a reading style, theme or voice: its colour or picture, an optional name, and an
 * outline while it is the chosen one. Type 4 draws a rounded rectangle, other types a circle.
 */
public class ImageStyleView extends android.widget.ImageView {
    public static final int TYPE_ROUND_RECT = 4;
    private static final int SELECT_COLOR = 0xFF2CB36F;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private Bitmap mBitmap;
    private boolean mUseBitmap;
    private int mType;
    private int mColor;
    private boolean mSelect;
    private boolean mNeedStroke;
    private int mBorderPadding;
    private String mText;
    private int mTextColor = 0xFF222222;

    public ImageStyleView(Context context) {
        super(context);
    }

    public ImageStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap, boolean useBitmap) {
        mBitmap = bitmap;
        mUseBitmap = useBitmap && bitmap != null;
        invalidate();
    }

    public void setType(int type) {
        mType = type;
        invalidate();
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public void setIsSelect(boolean select) {
        mSelect = select;
        invalidate();
    }

    public boolean ismIsSelect() {
        return mSelect;
    }

    public void setNeedStroke(boolean needStroke) {
        mNeedStroke = needStroke;
        invalidate();
    }

    public void setBorderPadding(int padding) {
        mBorderPadding = padding;
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    private void drawShape(Canvas canvas, Paint paint) {
        if (mType == TYPE_ROUND_RECT) {
            float r = getResources().getDisplayMetrics().density * 4;
            canvas.drawRoundRect(mRect, r, r, paint);
        } else {
            canvas.drawOval(mRect, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getResources().getDisplayMetrics().density * 1.5f;
        mRect.set(mBorderPadding, mBorderPadding, getWidth() - mBorderPadding, getHeight() - mBorderPadding);
        mPaint.setStyle(Paint.Style.FILL);
        if (mUseBitmap) {
            canvas.drawBitmap(mBitmap, null, mRect, mPaint);
        } else {
            mPaint.setColor(mColor);
            drawShape(canvas, mPaint);
        }
        super.onDraw(canvas);
        if (mText != null) {
            mPaint.setColor(mTextColor);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 13);
            canvas.drawText(mText, getWidth() / 2f, getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
        if (mSelect || mNeedStroke) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(mSelect ? SELECT_COLOR : 0x33000000);
            mRect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
            drawShape(canvas, mPaint);
        }
    }
}
