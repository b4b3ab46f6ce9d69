package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The cartoon's pages side by side (left-right reading).
 */
public class CartoonViewPager extends ViewPager {

    public CartoonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
