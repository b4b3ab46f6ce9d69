package com.torbedor.iReader.cartoon.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.vellelor.iReaderFree.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import comic.CartoonChapter;
import comic.CartoonReader;
import comic.ChapterList;
import comic.ComicNavigator;
import comic.PageList;

/**
 * The adapter of the left-right cartoon pager: one page view a page.
 */
public class CartoonPagerAdaper extends PagerAdapter implements ChapterList {
    private final Context mContext;
    private final CartoonPageView.PageListener mListener;
    private final PageList mPages = new PageList();
    private CartoonReader mReader;
    private CartoonPageView mCurrent;

    public CartoonPagerAdaper(Context context, CartoonReader reader, CartoonPageView.PageListener listener) {
        mContext = context;
        mReader = reader;
        mListener = listener;
    }

    public void bindReader(CartoonReader reader) {
        mReader = reader;
    }

    /** Back in front, the pages show the pictures that came while the screen was paused. */
    public void setObservable(Observable observable) {
        observable.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object resumed) {
                if (Boolean.TRUE.equals(resumed)) {
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setData(List<CartoonChapter.Page> data) {
        mPages.setData(data);
    }

    /** Shows the page in the view and fetches its picture when it is not there yet. */
    public void updatePage(CartoonChapter.Page page, CartoonPageView view) {
        if (view == null || page == null) {
            return;
        }
        view.page = page;
        view.listener = mListener;
        view.setTag(R.id.tag_key, page);
        if (ComicNavigator.needReload(page) && mReader != null) {
            mReader.loadPage(page, 0);
        } else {
            view.reload();
        }
    }

    public CartoonPageView getCurrentPageView() {
        return mCurrent;
    }

    @Override
    public int getCount() {
        return mPages.getSize();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CartoonPageView view = new CartoonPageView(mContext, null);
        updatePage(get(position), view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrent = (CartoonPageView) object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public PageList getPages() {
        return mPages;
    }

    @Override
    public void clear() {
        mPages.clear();
        notifyDataSetChanged();
    }
}
