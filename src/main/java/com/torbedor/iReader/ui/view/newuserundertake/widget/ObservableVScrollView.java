package com.torbedor.iReader.ui.view.newuserundertake.widget;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

/**
 * A vertical scroll view that tells when its content has been scrolled to the end.
 */
public class ObservableVScrollView extends ScrollView {

    public interface OnScrollToEndListener {
        void onScrollToEnd();
    }

    public OnScrollToEndListener onScrollToEndListener;

    public ObservableVScrollView(Context context) {
        super(context);
    }

    public void setOnScrollToEndListener(OnScrollToEndListener listener) {
        onScrollToEndListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child != null && onScrollToEndListener != null && t > oldt
                && t + getHeight() >= child.getHeight() + getPaddingTop() + getPaddingBottom()) {
            onScrollToEndListener.onScrollToEnd();
        }
    }
}
