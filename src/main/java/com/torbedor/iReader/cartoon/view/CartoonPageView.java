package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import comic.CartoonChapter;

import java.io.File;

/**
 * Shows one cartoon page's picture; a page whose picture is missing is asked for again through
 * the listener.
 */
public class CartoonPageView extends ImageView {
    public CartoonChapter.Page page;
    public PageListener listener;

    /** Asked to fetch a page again, or a whole chapter (by chapter id). */
    public interface PageListener {
        void onRetryPage(CartoonChapter.Page page);

        void onRetryChapter(int chapterId);
    }

    private int mChapterId = -1;

    /** A tap on a page without its picture, or on a chapter still to come, asks for it again. */
    public CartoonPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (page != null) {
                    if (page.bitmap == null && !page.loading) {
                        listener.onRetryPage(page);
                    }
                } else if (mChapterId > 0) {
                    listener.onRetryChapter(mChapterId);
                }
            }
        });
    }

    public void setOnPageListener(PageListener listener) {
        this.listener = listener;
    }

    /** Stands for a chapter whose pages are still to come. */
    public void setChapterId(int chapterId) {
        mChapterId = chapterId;
        page = null;
        setImageDrawable(null);
    }

    public int getPageIndex() {
        return page == null ? -1 : page.pageIndex;
    }

    public Bitmap getBitmap() {
        return page == null ? null : page.bitmap;
    }

    public void setPageBitmap(Bitmap bitmap) {
        if (page != null) {
            page.bitmap = bitmap;
        }
        setImageBitmap(bitmap);
    }

    public void refresh() {
        reload();
    }

    /** Portrait pages fill the width and keep their height; landscape pages fit the screen. */
    public void setPortrait(boolean portrait) {
        setScaleType(portrait ? ScaleType.FIT_START : ScaleType.FIT_CENTER);
    }

    public void onScreenOrientationChanged(boolean portrait) {
        setPortrait(portrait);
        requestLayout();
    }

    public int getChapterId() {
        return page == null ? -1 : page.chapterId;
    }

    public boolean isLoading() {
        return page != null && page.loading;
    }

    /** Shows the page's picture when it is on disk, otherwise asks for it again. */
    public void reload() {
        if (page == null) {
            return;
        }
        if (page.imagePath != null && new File(page.imagePath).exists()) {
            setPageBitmap(BitmapFactory.decodeFile(page.imagePath));
        } else if (listener != null) {
            listener.onRetryPage(page);
        }
    }
}
