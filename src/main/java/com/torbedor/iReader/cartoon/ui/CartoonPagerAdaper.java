package com.torbedor.iReader.cartoon.ui;

import android.support.v4.view.PagerAdapter;

/**
 * The adapter of the left-right cartoon pager.
 */
public abstract class CartoonPagerAdaper extends PagerAdapter {
}
