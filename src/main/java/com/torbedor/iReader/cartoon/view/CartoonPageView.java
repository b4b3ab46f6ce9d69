package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.graphics.Canvas;
import android.graphics.Paint;

import autobuy.AutoBuySettings;
import comic.CartoonBookInfo;
import comic.CartoonChapter;
import comic.CartoonReader;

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

    /**
     * A tap on a page on sale buys its chapter; on a page without its picture, or on a chapter
     * still to come, it asks for it again.
     */
    public CartoonPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSaleShown && mPayListener != null && mSaleInfo != null) {
                    mPayListener.onPayClick(mSaleInfo.saleType == 10 ? "buy_all" : "buy");
                    return;
                }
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

    /** The sale of the page's chapter, and the screen that takes its pay taps. */
    private CartoonBookInfo mSaleInfo;
    private CartoonSaleView.PayClickListener mPayListener;
    private boolean mSaleShown;
    private final Paint mSalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The page stands for the chapter on sale in info: it is the reader's page on sale now. */
    public void bind(CartoonReader reader, CartoonBookInfo info, CartoonSaleView.PayClickListener listener) {
        mSaleInfo = info;
        mPayListener = listener;
        if (page == null && reader != null) {
            mChapterId = reader.getChapterId();
        }
        AutoBuySettings.getInstance().setBook(info);
    }

    /** As bind, and the sale (its title) shows in place of the picture. */
    public void bindSale(CartoonReader reader, CartoonBookInfo info, CartoonSaleView.PayClickListener listener) {
        bind(reader, info, listener);
        mSaleShown = true;
        setImageDrawable(null);
        invalidate();
    }

    /** The chapter was bought or the sale went: the picture shows again. */
    public void hideSaleInfo() {
        mSaleShown = false;
        reload();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSaleShown && mSaleInfo != null && mSaleInfo.title != null) {
            mSalePaint.setTextSize(18 * getResources().getDisplayMetrics().density);
            mSalePaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mSaleInfo.title, getWidth() / 2f, getHeight() / 2f, mSalePaint);
        }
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
