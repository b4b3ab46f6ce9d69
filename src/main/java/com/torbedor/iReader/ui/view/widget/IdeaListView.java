package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The list of ideas in the popup over a reading page: while a finger is on it, the page under it
 * does not take the touch.
 */
public class IdeaListView extends ListView {
    public IdeaListView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
