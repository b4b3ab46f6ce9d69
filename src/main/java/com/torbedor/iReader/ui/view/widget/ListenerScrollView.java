package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** The highlight menu's row of actions, scrolled sideways when it is wider than the menu. */
public class ListenerScrollView extends HorizontalScrollView {
    public ListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
