package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;

/** A toolbar that takes a custom title view and tints its icons in one colour. */
public class TitleToolbar extends Toolbar {
    public TitleToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTitleView(View view, Toolbar.LayoutParams params) {
        addView(view, params);
    }

    public void setColorFilter(int color) {
        tint(getNavigationIcon(), color);
        tint(getOverflowIcon(), color);
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            tint(menu.getItem(i).getIcon(), color);
        }
    }

    private static void tint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
