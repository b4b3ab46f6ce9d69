package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * An entry on the right of a TitleBar: the bar hands it its context (weakly held) and shows the
 * view getMenuView gives.
 */
public abstract class Menu<T extends View> {
    protected WeakReference<Context> mContextRef;
    protected T mView;

    public void attach(Context context) {
        mContextRef = new WeakReference<Context>(context);
    }

    public abstract T getMenuView();

    public interface OnMenuClickListener {
        void onMenuClick(View view);
    }
}
