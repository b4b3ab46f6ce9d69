package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 书架网格的基类：记录拖动状态和按下的位置
 */
public class AbsViewGridBookShelf extends GridView {
    /** 正在拖动书籍 */
    public boolean isDragging;
    /** 按下的条目位置，-1 表示没有 */
    public int pressedPosition = -1;

    public AbsViewGridBookShelf(Context context) {
        super(context);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
