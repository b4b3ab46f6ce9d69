package voice;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

/**
 * 封面上“正在听书”的跳动音柱：start 后不断让 parent 重绘，stop 后停止
 */
public class RecommendLoader {
    private static final int BAR_COUNT = 3;
    private static final long PERIOD_MS = 900;

    private final View mParent;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();
    private final float mScale;
    private long mStartTime;
    private boolean mRunning;

    public RecommendLoader(View parent, float scale) {
        mParent = parent;
        mScale = scale <= 0 ? 1f : scale;
        mPaint.setColor(Color.WHITE);
    }

    public void setBounds(Rect bounds) {
        if (bounds != null) {
            mBounds.set(bounds);
        }
    }

    public void start() {
        if (!mRunning) {
            mRunning = true;
            mStartTime = SystemClock.uptimeMillis();
            invalidateParent();
        }
    }

    public void stop() {
        mRunning = false;
    }

    private void invalidateParent() {
        if (mParent != null) {
            mParent.postInvalidateOnAnimation();
        }
    }

    public void draw(Canvas canvas) {
        if (mBounds.isEmpty()) {
            return;
        }
        float gap = 2 * mScale;
        float barWidth = (mBounds.width() - gap * (BAR_COUNT - 1)) / BAR_COUNT;
        long t = mRunning ? SystemClock.uptimeMillis() - mStartTime : 0;
        for (int i = 0; i < BAR_COUNT; i++) {
            // 每根音柱相位错开三分之一周期，高度在 30%~100% 间往复
            double phase = 2 * Math.PI * ((t + i * PERIOD_MS / BAR_COUNT) % PERIOD_MS) / PERIOD_MS;
            float ratio = 0.3f + 0.7f * (float) (0.5 + 0.5 * Math.sin(phase));
            float left = mBounds.left + i * (barWidth + gap);
            float top = mBounds.bottom - mBounds.height() * ratio;
            canvas.drawRect(left, top, left + barWidth, mBounds.bottom, mPaint);
        }
        if (mRunning) {
            invalidateParent();
        }
    }
}
