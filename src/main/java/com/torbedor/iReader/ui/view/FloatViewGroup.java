package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

/** The floating view of a page; it fades while the page scrolls, so the content stays readable. */
public class FloatViewGroup extends FrameLayout {
    private static final float SCROLLING_ALPHA = 0.3f;

    public FloatViewGroup(Context context) {
        super(context);
    }

    public void setScrolling(boolean scrolling) {
        setAlpha(scrolling ? SCROLLING_ALPHA : 1f);
    }
}
