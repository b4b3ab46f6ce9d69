package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 书封面控件的基类：子类负责画封面与默认封面
 */
public abstract class CoverView extends ImageView {

    public CoverView(Context context) {
        super(context);
    }

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 清除封面 */
    public abstract void clearCover();

    /** 显示封面，shouldFade 为是否渐显 */
    public abstract void setCoverBitmap(Bitmap bitmap, boolean shouldFade);

    public abstract void setDefaultCoverBitmap(Bitmap bitmap);

    public abstract void setDefaultCoverDrawable(BitmapDrawable bitmap);

    /**
     * 加载新封面前清掉旧封面
     */
    public void reset() {
        clearCover();
        invalidate();
    }

    /**
     * 没有封面地址时直接显示默认封面（无渐显）
     */
    public void showDefaultCover() {
        setCoverBitmap(null, false);
    }
}
