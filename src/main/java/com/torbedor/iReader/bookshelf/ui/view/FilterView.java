package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 书架筛选面板里的一项：选中时加粗、变红
 */
public class FilterView extends TextView {
    public static final int NORMAL_COLOR = 0xFF666666;
    public static final int SELECTED_COLOR = 0xFFE8554D;

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(NORMAL_COLOR);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
    }
}
