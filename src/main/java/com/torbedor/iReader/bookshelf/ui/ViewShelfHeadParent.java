package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbedor.iReader.tools.Util;

/**
 * 书架网格上方的头部（签到等）：书架按它的高度留出顶部
 */
public class ViewShelfHeadParent extends FrameLayout {
    /** 头部下方额外留出的高度 */
    public static final int EXTRA_TOP_HEIGHT = Util.dipToPixel2(8);

    public ViewShelfHeadParent(Context context) {
        super(context);
    }

    public ViewShelfHeadParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getHeadHeight() {
        return getHeight();
    }

    /** 头部显示着，且没有被整个滚出去 */
    public boolean isHeadVisible() {
        return isShown() && getScrollY() < getHeight();
    }
}
