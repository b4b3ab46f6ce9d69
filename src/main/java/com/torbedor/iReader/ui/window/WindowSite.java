package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/** A window holding one body view at a place and size of the screen; it opens from a pivot. */
public class WindowSite extends WindowGravity {
    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;
    private float mPivotX = 0.5f;
    private float mPivotY = 1f;

    public WindowSite(Context context, int x, int y, int width, int height) {
        super(context);
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    /** Shares of the body's height and width the opening grows from. */
    public void setWindowPivotY(float pivotY, float pivotX) {
        mPivotY = pivotY;
        mPivotX = pivotX;
    }

    @Override
    protected LayoutParams bodyParams() {
        LayoutParams lp = new LayoutParams(mWidth, mHeight);
        lp.leftMargin = mX;
        lp.topMargin = mY;
        return lp;
    }

    @Override
    public void onEnterAnimation() {
        if (mBody != null) {
            Animation anim = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, mPivotX, Animation.RELATIVE_TO_SELF, mPivotY);
            anim.setDuration(150);
            mBody.startAnimation(anim);
        }
    }

    @Override
    public boolean contains(float x, float y) {
        return x >= mX && x <= mX + mWidth && y >= mY && y <= mY + mHeight;
    }
}
