package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of pictures side by side, one screen each, swiped or snapped to. One empty page follows
 * the last picture: reaching it ends the pages (OnScrollPageChangeFinished when asked for,
 * else OnScrollPageChange with the index past the pictures).
 */
public class ThemeScrollLayout extends ViewPager {

    public interface OnScrollPageChangeListener {
        void OnScrollPageChange(int curScreen);

        void OnScrollPageChangeFinished();
    }

    private final ArrayList<Integer> mPictures = new ArrayList<Integer>();
    private OnScrollPageChangeListener mListener;
    private boolean mNotifyFinished;

    public ThemeScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mListener == null) {
                    return;
                }
                if (position == mPictures.size() && mNotifyFinished) {
                    mListener.OnScrollPageChangeFinished();
                } else {
                    mListener.OnScrollPageChange(position);
                }
            }
        });
    }

    /** Back to no pages, at the first screen. */
    public void reset(Context context) {
        cleanUpBitmap();
    }

    public void setIsNotifyScrollFinished(boolean notify) {
        mNotifyFinished = notify;
    }

    /** One page per picture (drawable ids), then the empty end page. */
    public void addChildView(int[] resIds) {
        for (int id : resIds) {
            mPictures.add(id);
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPictures.size() + 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(getContext());
                page.setScaleType(ImageView.ScaleType.FIT_XY);
                if (position < mPictures.size()) {
                    page.setImageResource(mPictures.get(position));
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** The number of picture pages (one indicator each). */
    public int getIndicatorLayoutCount() {
        return mPictures.size();
    }

    public void setOnScrollPageChangeListener(OnScrollPageChangeListener listener) {
        mListener = listener;
    }

    public void snapToScreen(int index) {
        setCurrentItem(index, true);
    }

    /** Lets the pages and their pictures go. */
    public void cleanUpBitmap() {
        setAdapter(null);
        mPictures.clear();
    }
}
