package com.torbedor.iReader.View.box;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The dark veil the night-shadow layouts draw over their children while night mode is on.
 */
class NightShadow {

    private static final int SHADOW_ALPHA = 0x66;
    private static final long ANIM_DURATION = 300;

    private final View mView;
    private final Paint mPaint = new Paint();
    private float mLevel;
    private ValueAnimator mAnimator;

    NightShadow(View view) {
        mView = view;
        view.setWillNotDraw(false);
        refresh();
    }

    /**
     * Takes the current night mode at once.
     */
    void refresh() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mLevel = ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? 1f : 0f;
        mView.invalidate();
    }

    /**
     * Fades the veil in (night) or out (day).
     */
    void startNightAnim(boolean night) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mLevel, night ? 1f : 0f);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mLevel = (Float) animation.getAnimatedValue();
                mView.invalidate();
            }
        });
        mAnimator.start();
    }

    void draw(Canvas canvas) {
        if (mLevel <= 0f) {
            return;
        }
        mPaint.setColor(((int) (SHADOW_ALPHA * mLevel)) << 24);
        canvas.drawRect(0, 0, mView.getWidth(), mView.getHeight(), mPaint);
    }
}
