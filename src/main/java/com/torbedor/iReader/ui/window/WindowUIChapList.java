package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.List;

import app.reader.chapter.ChapterActions;
import app.reader.chapter.PageSelector;
import book.Book;

/**
 * The catalogue window of the reader: tabs over pages (bookmarks, notes, chapters) with the book's
 * name on top and sort, download and download progress below. The tab shown and the scroll
 * places of the bookmark and note lists are kept for the next opening.
 */
public class WindowUIChapList extends WindowBase {
    /** The chapter list: always the last tab. */
    public static final int CHAPTER_INDEX = 2;
    public static int gTabIndex = CHAPTER_INDEX;
    public static int gMarkLastIndex;
    public static int gMarkLastOffset;
    public static int gNotesLastIndex;
    public static int gNotesLastOffset;

    /** Told which chapter's download moved on (1-based). */
    public interface InvalidateChapCacheProgress {
        void onProgress(int chapIndex);
    }

    public boolean noPaddingTop;
    public boolean noPaddingBottom;

    private final int mWidth;
    private final int mHeight;
    private final List<View> mPagers = new ArrayList<>();
    private int[] mTabs = new int[0];
    private int mBgColor = 0xFFFFFFFF;
    private int mFontColor = 0xFF222222;
    private String mBgImgPath;
    private String mBookName;
    private ChapterActions mSortListener;
    private PageSelector mDownloadListener;
    private InvalidateChapCacheProgress mProgressListener;
    private View mRoot;
    private ViewPager mPager;
    private LinearLayout mTabBar;
    private TextView mProgress;

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mPagers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = mPagers.get(position);
            if (page.getParent() != null) ((ViewGroup) page.getParent()).removeView(page);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    public WindowUIChapList(Activity activity, Book book, int width, int height) {
        super(activity);
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void build(int popStyle) {
        super.build(popStyle);
        mRoot = mInflater.inflate(R.layout.pop_chap_list_window, this, false);
        mRoot.setLayoutParams(new RelativeLayout.LayoutParams(mWidth > 0 ? mWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                mHeight > 0 ? mHeight : ViewGroup.LayoutParams.MATCH_PARENT));
        mRoot.setPadding(0, noPaddingTop ? 0 : Util.getStatusBarHeight(), 0, 0);
        addRoot(mRoot);
        mPager = mRoot.findViewById(R.id.chap_list_pager);
        mTabBar = mRoot.findViewById(R.id.chap_list_tabs);
        mProgress = mRoot.findViewById(R.id.chap_list_progress);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                gTabIndex = position;
                showTabs();
            }
        });
        mRoot.findViewById(R.id.chap_list_sort).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSortListener != null) mSortListener.onScrollToTop();
            }
        });
        mRoot.findViewById(R.id.chap_list_download).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDownloadListener != null) mDownloadListener.setMode(PageSelector.MODE_SINGLE);
            }
        });
        showInfo();
        if (!mPagers.isEmpty()) mPager.setCurrentItem(Math.max(0, Math.min(gTabIndex, mPagers.size() - 1)), false);
    }

    public void setPagers(List<View> pagers) {
        mPagers.clear();
        mPagers.addAll(pagers);
        mAdapter.notifyDataSetChanged();
    }

    /** Page colour, text colour and page picture (empty: none) of the window. */
    public void initShowInfor(int bgColor, int fontColor, String bgImgPath) {
        mBgColor = bgColor;
        mFontColor = fontColor;
        mBgImgPath = bgImgPath;
        showInfo();
    }

    /** The tab titles (string ids), one per page. */
    public void intTab(int[] titles) {
        mTabs = titles == null ? new int[0] : titles;
        showInfo();
    }

    public void setBookName(String name) {
        mBookName = name;
        showInfo();
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void setOnSortClickListener(ChapterActions listener) {
        mSortListener = listener;
    }

    public void setOnBottomClickListener(PageSelector download, InvalidateChapCacheProgress progress) {
        mDownloadListener = download;
        mProgressListener = progress;
    }

    /** A chapter download moved on: current of total chapters, chapIndex 0-based. */
    public void updateChapDownloadProgress(boolean isPause, int total, int current, int chapIndex) {
        if (mProgress != null) {
            mProgress.setText(getResources().getString(isPause ? R.string.chap_list_paused : R.string.chap_list_progress, current, total));
        }
        if (mProgressListener != null) mProgressListener.onProgress(chapIndex + 1);
    }

    private void showInfo() {
        if (mRoot == null) return;
        mRoot.setBackgroundColor(mBgColor);
        Drawable bgImg = mBgImgPath == null || mBgImgPath.isEmpty() ? null : Drawable.createFromPath(mBgImgPath);
        if (bgImg != null) mRoot.setBackgroundDrawable(bgImg);
        TextView name = mRoot.findViewById(R.id.chap_list_book_name);
        name.setText(mBookName);
        name.setTextColor(mFontColor);
        mProgress.setTextColor(mFontColor);
        ((TextView) mRoot.findViewById(R.id.chap_list_sort)).setTextColor(mFontColor);
        ((TextView) mRoot.findViewById(R.id.chap_list_download)).setTextColor(mFontColor);
        showTabs();
    }

    private void showTabs() {
        if (mTabBar == null) return;
        mTabBar.removeAllViews();
        for (int i = 0; i < mTabs.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(mTabs[i]);
            tab.setGravity(android.view.Gravity.CENTER);
            tab.setTextColor(mFontColor);
            tab.setAlpha(mPager != null && mPager.getCurrentItem() == i ? 1f : 0.5f);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(index);
                }
            });
            mTabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
