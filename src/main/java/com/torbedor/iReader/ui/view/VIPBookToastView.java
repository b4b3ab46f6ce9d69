package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A short notice over the reading page for VIP books: shown with a text, hidden again after as
 * long as a short toast.
 */
public class VIPBookToastView extends TextView {
    private static final long SHOW_MS = 2000L;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public VIPBookToastView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xCC333333);
    }

    public void show(String text) {
        setText(text);
        setVisibility(View.VISIBLE);
        removeCallbacks(mHide);
        postDelayed(mHide, SHOW_MS);
    }
}
