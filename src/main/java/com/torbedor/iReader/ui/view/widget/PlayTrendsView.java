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
    private boolean mApplyTheme = true;
    private int mCoverRadius;
    private boolean mShown;
    private IEventListener mEventListener;

    /** Told once when the view first shows, and of each tap. */
    public interface IEventListener {
        void onFirstVisible();

        void onClick();
    }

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

    public void setEventListener(IEventListener listener) {
        mEventListener = listener;
        setOnClickListener(listener == null ? null : v -> mEventListener.onClick());
        if (listener != null && isShown()) notifyFirstVisible();
    }

    private void notifyFirstVisible() {
        if (!mShown && mEventListener != null) {
            mShown = true;
            mEventListener.onFirstVisible();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isShown()) notifyFirstVisible();
    }

    /** Draws the bars in this colour (after setApplyTheme(false)). */
    public void setColorFilter(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /** true: the bars take the accent colour, dimmed in night mode; false: the colour set. */
    public void setApplyTheme(boolean apply) {
        mApplyTheme = apply;
        invalidate();
    }

    /** The larger bars of the reading menu. */
    public void setViewBig() {
        setBarWidth(Math.round(3 * getResources().getDisplayMetrics().density));
    }

    /** A round backing of this radius (0: none) behind the bars. */
    public void setmMaxCoverRadius(int radius) {
        mCoverRadius = radius;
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
        if (mApplyTheme) {
            mPaint.setColor(com.torbedor.iReader.tools.Util.getNightColorV2(0xFF2CB36F));
        }
        if (mCoverRadius > 0) {
            int color = mPaint.getColor();
            mPaint.setColor(0x1A000000);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mCoverRadius, mPaint);
            mPaint.setColor(color);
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
