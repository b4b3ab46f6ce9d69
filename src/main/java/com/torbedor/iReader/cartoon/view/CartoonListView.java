package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import comic.ChapterList;

/**
 * The cartoon's pages one under the other (up-down reading).
 */
public class CartoonListView extends ListView {
    private CartoonPageView.PageListener mPageListener;

    /** Told when the list scrolls. */
    public interface ScrollListener {
        void onScrollStateChanged(AdapterView view, int scrollState);

        void onScroll(AdapterView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public CartoonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageEventListener(CartoonPageView.PageListener listener) {
        mPageListener = listener;
    }

    public void setScrollListener(final ScrollListener listener) {
        setOnScrollListener(listener == null ? null : new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    /**
     * Scrolls by the distance (negative: up) over the duration in ms; at the end of the list the
     * chapter after the last one is asked for.
     */
    public void scrollByOffset(int distance, int duration) {
        boolean atEnd = getAdapter() != null && getLastVisiblePosition() >= getAdapter().getCount() - 1
                && getChildCount() > 0 && getChildAt(getChildCount() - 1).getBottom() <= getHeight();
        if (distance > 0 && atEnd && mPageListener != null && getAdapter() instanceof ChapterList) {
            mPageListener.onRetryChapter(((ChapterList) getAdapter()).getLastChapterId() + 1);
        } else {
            smoothScrollBy(distance, duration);
        }
    }
}
