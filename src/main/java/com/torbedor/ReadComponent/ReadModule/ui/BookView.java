package com.torbedor.ReadComponent.ReadModule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds the core's page surface; tells a listener when its size changes.
 */
public class BookView extends FrameLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    private OnSizeChangedListener mSizeListener;
    private boolean mOpened;

    public BookView(Context context) {
        super(context);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mSizeListener = listener;
    }

    /** Set once the book is open and its pages are laid out; redraws the frame. */
    /** Lays the page out again (after a window over it closed), redrawing it when asked. */
    public void updateLayout(boolean redraw) {
        requestLayout();
        if (redraw) {
            invalidate();
        }
    }

    public void setOpened(boolean opened) {
        if (mOpened != opened) {
            mOpened = opened;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSizeListener != null && w > 0 && h > 0) {
            mSizeListener.onSizeChanged(w, h);
        }
    }
}
