package com.torbedor.ReadComponent.ReadModule.Catalog.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A row of the catalog list: finds its views once, then binds one item at a time. */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {
    protected final Context mContext;

    public BaseHolder(Context context, View view) {
        super(view);
        mContext = context;
        bindViews(view);
    }

    protected abstract void bindViews(View view);

    public abstract void bindData(T data, int position);
}
