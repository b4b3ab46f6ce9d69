package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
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

    public CartoonPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
            setImageBitmap(BitmapFactory.decodeFile(page.imagePath));
        } else if (listener != null) {
            listener.onRetryPage(page);
        }
    }
}
