package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * The picture of a book to share: its cover over the recommendation sentence. The share sheet
 * scrolls it into view above its panel.
 */
public class ShareBookImageView extends LinearLayout {
    private final ImageView mCover;
    private final TextView mRecommend;

    public ShareBookImageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(0xFFFFFFFF);
        int pad = Util.dipToPixel2(context, 24);
        setPadding(pad, pad, pad, pad);
        mCover = new ImageView(context);
        mCover.setAdjustViewBounds(true);
        addView(mCover, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mRecommend = new TextView(context);
        mRecommend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mRecommend.setGravity(Gravity.CENTER);
        mRecommend.setPadding(0, pad, 0, 0);
        addView(mRecommend, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCover(Bitmap cover) {
        mCover.setImageBitmap(cover);
    }

    public void setRecommendText(String text) {
        mRecommend.setText(text);
    }

    /** The height of the picture as laid out. */
    public int getContentHeight() {
        return getMeasuredHeight();
    }
}
