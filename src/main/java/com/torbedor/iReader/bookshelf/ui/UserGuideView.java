/*
 * Shows a swipeable guide of four image pages with a row of dot indicators, and hides it when the
 * user scrolls past the last dot. Construction inflates the layout, marks HasOpenUserGuide in
 * SPHelper, fills the ThemeScrollLayout and builds one dot per indicator page. The disabled dot
 * marks the current page. Page changes from the scroll layout and dot taps both go through
 * setCurPoint. Leaving the last page, or a scroll-finished notice, tears the guide down and runs
 * onGuideEndListener.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.ui.extension.view.ThemeScrollLayout;

public class UserGuideView extends RelativeLayout implements ThemeScrollLayout.OnScrollPageChangeListener,
        View.OnClickListener
{

    private static final String TAG = "UserGuideView";
    private View mUserGuideLayout;
    private ThemeScrollLayout mScrollLayout;

    private ImageView[] mImageViews;

    /**
     * Index of the dot currently disabled as the page marker; starts at 0.
     */
    private int mCurSel;

    /**
     * Indicator count reported by the scroll layout. It sizes mImageViews and bounds the valid
     * page indexes.
     */
    private int mIndicatorLayoutCount;
    /**
     * 新手指南结束调用此方法
     */
    public Runnable onGuideEndListener;
    public OnClickListener onGuideBtnClickListener;

    public UserGuideView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        onInternalFlated();
    }

    public UserGuideView(Context context)
    {
        super(context);
        onInternalFlated();
    }

    private void onInternalFlated()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.guideview, this, true);
        initUserGuide();
    }

    private void initUserGuide()
    {
        mUserGuideLayout = findViewById(R.id.userguideLayout);
        mUserGuideLayout.setVisibility(View.VISIBLE);
        SPHelper.getInstance().setBoolean("HasOpenUserGuide", true);
        mScrollLayout = ((ThemeScrollLayout) UserGuideView.this.findViewById(R.id.userguideScroll));
        mScrollLayout.reset(getContext());
        mScrollLayout.setIsNotifyScrollFinished(true);
        int[] guideRes = new int[]
                {
                        R.drawable.guide01, R.drawable.guide02, R.drawable.guide03,
                        R.drawable.guide04
                };
        mScrollLayout.addChildView(guideRes);

        // Dots are sized from the scroll layout's count, not from the length of guideRes.
        mIndicatorLayoutCount = mScrollLayout.getIndicatorLayoutCount();
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.indicatorLayout);

        int i;
        for (i = 0; i < mIndicatorLayoutCount; i++)
        {
            ImageView imageView = addImageView();
            linearLayout.addView(imageView);
        }

        // Dots are read back from the container, so mImageViews index i matches page i. The tag
        // stores that index for onClick.
        mImageViews = new ImageView[mIndicatorLayoutCount];
        for (i = 0; i < mIndicatorLayoutCount; i++)
        {
            mImageViews[i] = (ImageView) linearLayout.getChildAt(i);
            mImageViews[i].setEnabled(true);
            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setTag(i);
        }

        mCurSel = 0;
        // A disabled dot is the current-page marker, so page 0 starts marked.
        mImageViews[mCurSel].setEnabled(false);

        mScrollLayout.setOnScrollPageChangeListener(this);
    }

    private ImageView addImageView()
    {
        final int padding = 10;
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.guide_round);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setPadding(padding, padding, padding, padding);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iv.setLayoutParams(lp);
        return iv;
    }

    /**
     * Out-of-range or unchanged indexes are ignored. Moving from page 0 to page 2 re-enables dot 0
     * and disables dot 2.
     */
    private void setCurPoint(int index)
    {
        if (index < 0 || index > mIndicatorLayoutCount - 1 || mCurSel == index)
        {
            return;
        }
        mImageViews[mCurSel].setEnabled(true);
        mImageViews[index].setEnabled(false);
        mCurSel = index;
    }

    @Override
    public void OnScrollPageChange(int curScreen)
    {
        // With n dots, a page index of n or higher means the user swiped beyond the last dot,
        // which ends the guide instead of moving the marker.
        if (curScreen > mIndicatorLayoutCount - 1)
        {
            setMyScrollLayoutGone();
        } else
        {
            setCurPoint(curScreen);
        }
    }

    @Override
    public void OnScrollPageChangeFinished()
    {
        setMyScrollLayoutGone();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getTag() != null)
        {
            // The tag is the dot's page index. The marker moves first, then the scroll layout
            // snaps to that page.
            int pos = (Integer) (v.getTag());
            setCurPoint(pos);
            mScrollLayout.snapToScreen(pos);
        }
    }

    private void setMyScrollLayoutGone()
    {
        // Looks the layout up again if the field is unset, before hiding it.
        if (null == mUserGuideLayout)
        {
            mUserGuideLayout = findViewById(R.id.userguideLayout);
        }
        mUserGuideLayout.setVisibility(View.GONE);
        if (mScrollLayout != null)
        {
            // Frees the page bitmaps and removes the page and dot views. mImageViews is cleared
            // too, so the view holds none of the guide's images after it ends.
            mScrollLayout.cleanUpBitmap();
            ViewGroup userGuideScroll = (ViewGroup) findViewById(R.id.userguideScroll);
            userGuideScroll.removeAllViews();

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.indicatorLayout);
            linearLayout.removeAllViews();
        }

        mImageViews = null;
        if (onGuideEndListener != null)
        {
            // The end callback runs last, after all guide views are removed.
            onGuideEndListener.run();
        }
    }
}
