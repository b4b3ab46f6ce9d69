package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The information line of the cartoon screen (chapter, page, time).
 */
public class CartoonInfoView extends TextView {

    public CartoonInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
