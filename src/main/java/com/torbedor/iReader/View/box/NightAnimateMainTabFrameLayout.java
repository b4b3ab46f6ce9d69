package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The main screen's frame: the tab buttons added with addTab share a row along the bottom, the
 * status bar view set with setStatusBarView lies along the top, and every other child fills the
 * space above the tab row. onReady is told once, after the first frame is drawn.
 */
public class NightAnimateMainTabFrameLayout extends NightShadowFrameLayout {

    public interface OnReadyListener {
        void onReady();
    }

    private final ArrayList<View> mTabs = new ArrayList<>();
    private View mStatusBarView;
    private OnReadyListener mOnReadyListener;
    private boolean mReadyNotified;
    private int mTabBarHeight;

    public NightAnimateMainTabFrameLayout(Context context) {
        super(context);
    }

    public void setOnReadyListener(OnReadyListener listener) {
        mOnReadyListener = listener;
    }

    public void setStatusBarView(View view) {
        mStatusBarView = view;
    }

    public void addTab(View tab) {
        mTabs.add(tab);
        addView(tab);
    }

    /**
     * Forgets the tab buttons; their views stay until removed.
     */
    public void clearTabs() {
        mTabs.clear();
        requestLayout();
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public View getTab(int index) {
        return index >= 0 && index < mTabs.size() ? mTabs.get(index) : null;
    }

    public View getTabView(int index) {
        return getTab(index);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        mTabs.remove(child);
        if (child == mStatusBarView) {
            mStatusBarView = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        mTabBarHeight = 0;
        int tabCount = mTabs.size();
        if (tabCount > 0) {
            int tabWidth = MeasureSpec.makeMeasureSpec(width / tabCount, MeasureSpec.EXACTLY);
            for (View tab : mTabs) {
                ViewGroup.LayoutParams lp = tab.getLayoutParams();
                int tabHeight = lp != null && lp.height > 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
                tab.measure(tabWidth, tabHeight);
                mTabBarHeight = Math.max(mTabBarHeight, tab.getMeasuredHeight());
            }
            int barHeight = MeasureSpec.makeMeasureSpec(mTabBarHeight, MeasureSpec.EXACTLY);
            for (View tab : mTabs) {
                tab.measure(tabWidth, barHeight);
            }
        }
        int contentHeight = MeasureSpec.makeMeasureSpec(Math.max(0, height - mTabBarHeight), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || mTabs.contains(child)) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, contentHeight, 0);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int tabCount = mTabs.size();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int index = mTabs.indexOf(child);
            if (index >= 0) {
                int tabWidth = width / tabCount;
                child.layout(index * tabWidth, height - mTabBarHeight, (index + 1) * tabWidth, height);
            } else {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                child.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + child.getMeasuredWidth(),
                        lp.topMargin + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mReadyNotified && mOnReadyListener != null) {
            mReadyNotified = true;
            post(new Runnable() {
                @Override
                public void run() {
                    mOnReadyListener.onReady();
                }
            });
        }
    }
}
