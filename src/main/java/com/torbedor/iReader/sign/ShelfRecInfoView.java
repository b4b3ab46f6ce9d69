/*
 * Card that shows a recommended item from DigestData's mBookShelfRecInfo: a cover image, name,
 * description and an optional tip. The layout is inflated once in the constructor and its child
 * views are cached in fields; bindData fills them on each call and reports the display to
 * ActionTracker. The cover starts as a default bitmap and is replaced only when an image URL is
 * present and the load returns a usable bitmap.
 */
package com.torbedor.iReader.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import tracker.ActionTracker;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;

import util.StringUtil;

import app.bookshelf.sign.PopupConfig;

public class ShelfRecInfoView extends FrameLayout {
    public CoverView coverView;
    public TextView nameView;
    public TextView descView;
    public TextView tipView;

    public ShelfRecInfoView(Context context) {
        this(context, null);
    }

    public ShelfRecInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfRecInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout's views to this FrameLayout, so the
        // findViewById calls below find them inside it.
        View.inflate(getContext(), R.layout.shelf_digest_rec_info, this);
        coverView = findViewById(R.id.id_shelf_rec_info_img);
        nameView = findViewById(R.id.id_shelf_rec_info_name);
        descView = findViewById(R.id.id_shelf_rec_info_desc);
        tipView = findViewById(R.id.id_shelf_rec_info_tip);
    }

    public void bindData(DigestData digestData) {
        if (digestData == null) {
            return;
        }
        final PopupConfig config = digestData.mBookShelfRecInfo;

        // The default cover is set before any load starts, so it stays shown while loading, when
        // imageUrl is empty, and again on load error.
        coverView.setCoverBitmap(VolleyLoader.getInstance().get(getContext(), R.drawable.cover_default_2), false);
        if (!StringUtil.isEmpty(config.imageUrl)) {
            ZyImageLoader.getInstance().get(config.imageUrl, new ZyImageLoaderListener() {
                @Override
                public void onError(Exception e, String imgUrl, Drawable errDrawable) {
                    coverView.setCoverBitmap(VolleyLoader.getInstance().get(getContext(), R.drawable.cover_default_2), false);
                }

                @Override
                public void onResponse(Bitmap response, String imgUrl, boolean isCacheImage) {
                    // A null or recycled bitmap is ignored, leaving the cover already shown; the
                    // second argument to setCoverBitmap is true only for images not served from
                    // cache.
                    if (response != null && !response.isRecycled()) {
                        coverView.setCoverBitmap(response, !isCacheImage);
                    }
                }
            }, 0,0, Bitmap.Config.ARGB_8888);
        }

        nameView.setText(config.name);
        descView.setText(config.desc);

        // INVISIBLE rather than GONE keeps the tip's space in the layout, so the other views do
        // not shift when there is no tip.
        if (StringUtil.isEmpty(config.tip)) {
            tipView.setVisibility(INVISIBLE);
        } else {
            tipView.setVisibility(VISIBLE);
            tipView.setText(config.tip);
        }

        ActionTracker.trackRecInfoShow(config.name, config.desc);
    }
}
