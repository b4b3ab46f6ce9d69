package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import comic.ChapterList;

/**
 * The cartoon's pages side by side (left-right reading).
 */
public class CartoonViewPager extends ViewPager {
    private CartoonPageView.PageListener mPageListener;

    /** Told when the reader turns pages. */
    public interface PageListener extends ViewPager.OnPageChangeListener {
    }

    public CartoonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageEventListener(CartoonPageView.PageListener listener) {
        mPageListener = listener;
    }

    public void previousPage() {
        setCurrentItem(getCurrentItem() - 1, true);
    }

    /** Turns to the next page; on the last one the chapter after it is asked for. */
    public void scrollToNext() {
        int next = getCurrentItem() + 1;
        if (getAdapter() != null && next < getAdapter().getCount()) {
            setCurrentItem(next, true);
        } else if (mPageListener != null && getAdapter() instanceof ChapterList) {
            mPageListener.onRetryChapter(((ChapterList) getAdapter()).getLastChapterId() + 1);
        }
    }
}
