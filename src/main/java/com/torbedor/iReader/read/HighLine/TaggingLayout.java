package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.FrameLayout;

import com.torbedor.iReader.tools.Util;

/** The bubble of a word tip: a white box with a small triangle pointing at the word. */
public class TaggingLayout extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTriangleWidth = Util.dipToPixel2(12);
    private final int mTriangleHeight = Util.dipToPixel2(6);
    private int mTriangleX;
    private boolean mPointDown = true;

    public TaggingLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        mPaint.setColor(0xFFFFFFFF);
    }

    public int getTriangleWidth() {
        return mTriangleWidth;
    }

    public int getTriangleHeight() {
        return mTriangleHeight;
    }

    /** x: the triangle's left edge in the bubble; pointDown: the bubble is above the word. */
    public void setTriangle(int x, boolean pointDown) {
        mTriangleX = Math.max(0, x);
        mPointDown = pointDown;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int top = mPointDown ? 0 : mTriangleHeight;
        int bottom = mPointDown ? h - mTriangleHeight : h;
        canvas.drawRect(0, top, w, bottom, mPaint);
        Path path = new Path();
        int tip = mPointDown ? h : 0;
        int base = mPointDown ? bottom : top;
        path.moveTo(mTriangleX, base);
        path.lineTo(mTriangleX + mTriangleWidth, base);
        path.lineTo(mTriangleX + mTriangleWidth / 2f, tip);
        path.close();
        canvas.drawPath(path, mPaint);
    }
}
