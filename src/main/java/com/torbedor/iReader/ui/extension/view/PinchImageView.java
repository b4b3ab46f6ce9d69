package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * A picture of the book over the page: it can open growing from where it sits on the page and
 * close shrinking back there; two fingers zoom it (1x to 4x), a tap closes it.
 */
public class PinchImageView extends android.widget.ImageView {
    public interface onImageViewStateChangeListener {
        void onImageViewShow();

        /** Returns false to close without the animation back to the page. */
        boolean onImageViewDismissBeforeAnimation();

        void onImageViewDismiss();

        void onShareShow();

        void onShareHide();
    }

    private static final int DURATION = 200;
    private boolean mHasOpenAnim;
    private boolean mNeedAnimationOnShow;
    private Rect mImageViewRect;
    private int mStartX;
    private int mStartY;
    private float mInitialScale = 1f;
    private float mZoom = 1f;
    private onImageViewStateChangeListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mTapDetector;

    public PinchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mZoom = Math.max(1f, Math.min(4f, mZoom * detector.getScaleFactor()));
                setScaleX(mZoom);
                setScaleY(mZoom);
                return true;
            }
        });
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                dismiss();
                return true;
            }
        });
    }

    public void setisHasOpenAnim(boolean hasOpenAnim) {
        mHasOpenAnim = hasOpenAnim;
    }

    public void setisNeedAnimationOnShow(boolean need) {
        mNeedAnimationOnShow = need;
    }

    public void setImageViewRect(Rect rect) {
        mImageViewRect = rect;
    }

    public void setStartingPosition(int x, int y) {
        mStartX = x;
        mStartY = y;
    }

    public void setInitalScale(float scale) {
        mInitialScale = scale;
    }

    public void setonImageViewStateChangeListener(onImageViewStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mHasOpenAnim && mNeedAnimationOnShow && mImageViewRect != null) {
            startAnimation(scale(mInitialScale, 1f, () -> mListener.onImageViewShow()));
        } else if (mListener != null) {
            mListener.onImageViewShow();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mTapDetector.onTouchEvent(event);
        }
        return true;
    }

    /** Closes: back to where the picture sits on the page unless the listener says otherwise. */
    public void dismiss() {
        if (mListener == null) {
            return;
        }
        if (mListener.onImageViewDismissBeforeAnimation()) {
            startAnimation(scale(1f, mInitialScale, () -> mListener.onImageViewDismiss()));
        } else {
            mListener.onImageViewDismiss();
        }
    }

    private Animation scale(float from, float to, Runnable end) {
        Animation anim = new ScaleAnimation(from, to, from, to, Animation.ABSOLUTE, mStartX, Animation.ABSOLUTE, mStartY);
        anim.setDuration(DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mListener != null) {
                    end.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }
}
