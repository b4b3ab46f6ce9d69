package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view whose content follows the finger a little past either end and springs
 * back when let go.
 */
public class ReboundScrollViewHorizontal extends HorizontalScrollView {
    private float mLastX;
    private float mPull;

    public ReboundScrollViewHorizontal(Context context) {
        super(context);
    }

    public ReboundScrollViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean atEnd(float dx) {
        View child = getChildAt(0);
        if (child == null) {
            return false;
        }
        int max = Math.max(0, child.getWidth() - getWidth());
        return (dx > 0 && getScrollX() <= 0) || (dx < 0 && getScrollX() >= max);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mLastX;
                mLastX = ev.getX();
                if (child != null && (mPull != 0 || atEnd(dx))) {
                    // half the finger's way, so the pull feels heavier than a scroll
                    mPull += dx / 2;
                    child.setTranslationX(mPull);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (child != null && mPull != 0) {
                    child.animate().translationX(0).setDuration(200).start();
                    mPull = 0;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
