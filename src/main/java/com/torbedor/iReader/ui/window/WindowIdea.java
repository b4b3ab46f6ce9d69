package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The idea popup: a box of the given size at (marginLR, top) holding the body view; it opens by
 * growing out of its arrow (the pivot) unless built without animation.
 */
public class WindowIdea extends WindowGravity {
    public boolean noPaddingTop;
    private final int mMarginLR;
    private final int mTop;
    private final int mWidth;
    private final int mHeight;
    private final boolean mAnimate;
    private float mPivotY;
    private float mPivotX = 0.5f;

    public WindowIdea(Context context, int marginLR, int top, int width, int height) {
        this(context, marginLR, top, width, height, true);
    }

    public WindowIdea(Context context, int marginLR, int top, int width, int height, boolean animate) {
        super(context);
        mMarginLR = marginLR;
        mTop = top;
        mWidth = width;
        mHeight = height;
        mAnimate = animate;
    }

    /** pivotY 0: the arrow is on top, 1: at the bottom; pivotX: the arrow's place as a share of the width. */
    public void setWindowPivotY(float pivotY, float pivotX) {
        mPivotY = pivotY;
        mPivotX = pivotX;
    }

    @Override
    protected LayoutParams bodyParams() {
        LayoutParams lp = new LayoutParams(mWidth, mHeight > 0 ? mHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = mMarginLR;
        lp.rightMargin = mMarginLR;
        lp.topMargin = noPaddingTop ? mTop : mTop + getPaddingTop();
        return lp;
    }

    @Override
    public void onEnterAnimation() {
        if (!mAnimate || mBody == null) {
            return;
        }
        ScaleAnimation anim = new ScaleAnimation(0.2f, 1f, 0.2f, 1f, Animation.RELATIVE_TO_SELF, mPivotX, Animation.RELATIVE_TO_SELF, mPivotY);
        anim.setDuration(200);
        mBody.startAnimation(anim);
    }
}
