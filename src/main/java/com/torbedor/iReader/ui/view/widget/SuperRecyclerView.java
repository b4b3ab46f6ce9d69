package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A vertical list for the reader's panels (notes, bookmarks). */
public class SuperRecyclerView extends RecyclerView {
    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }
}
