package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The cartoon's pages one under the other (up-down reading).
 */
public class CartoonListView extends ListView {

    public CartoonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
