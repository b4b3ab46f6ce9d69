package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The bars that rise and fall beside what is being read aloud. They move only between
 * startTrends and stopTrends; stopped, they rest at half height.
 */
public class PlayTrendsView extends View {

    private static final long PERIOD_MS = 900;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBarCount = 4;
    private int mBarWidth;
    private boolean mRunning;

    public PlayTrendsView(Context context) {
        this(context, null);
    }

    public PlayTrendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarWidth = Math.round(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFF2CB36F);
    }

    /** The room around the bars in a title bar: 12dp at the sides, 16dp above and below. */
    public void setDefaultPadding() {
        float d = getResources().getDisplayMetrics().density;
        setPadding(Math.round(12 * d), Math.round(16 * d), Math.round(12 * d), Math.round(16 * d));
    }

    public void setBarWidth(int width) {
        mBarWidth = width;
        invalidate();
    }

    public void setBarCount(int count) {
        mBarCount = Math.max(1, count);
        invalidate();
    }

    public void startTrends() {
        mRunning = true;
        invalidate();
    }

    public void stopTrends() {
        mRunning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        if (h <= 0 || w <= 0) {
            return;
        }
        float gap = mBarCount > 1 ? (w - mBarCount * mBarWidth) / (float) (mBarCount - 1) : 0;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < mBarCount; i++) {
            float level = 0.5f;
            if (mRunning) {
                // Each bar runs the same wave a little later than the one before it.
                double phase = 2 * Math.PI * ((now + i * PERIOD_MS / mBarCount) % PERIOD_MS) / PERIOD_MS;
                level = 0.2f + 0.8f * (float) (0.5 + 0.5 * Math.sin(phase));
            }
            float left = getPaddingLeft() + i * (mBarWidth + gap);
            canvas.drawRect(left, getPaddingTop() + h * (1 - level), left + mBarWidth, getPaddingTop() + h, mPaint);
        }
        if (mRunning) {
            postInvalidateOnAnimation();
        }
    }
}
