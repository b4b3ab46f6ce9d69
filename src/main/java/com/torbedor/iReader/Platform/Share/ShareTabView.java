package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.torbedor.iReader.tools.Util;

/**
 * The template picker of the note share card: one swatch per card style (ShareView.STYLE_COLORS);
 * the chosen one is outlined.
 */
public class ShareTabView extends LinearLayout {
    public interface OnTabSelectedListener {
        void onTabSelected(int pos);
    }

    private OnTabSelectedListener mListener;
    private int mSelected;

    public ShareTabView(Context context) {
        this(context, null);
    }

    public ShareTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = Util.dipToPixel2(context, 32);
        int margin = Util.dipToPixel2(context, 8);
        for (int i = 0; i < ShareView.STYLE_COLORS.length; i++) {
            View tab = new View(context);
            final int pos = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(pos);
                    if (mListener != null) {
                        mListener.onTabSelected(pos);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = margin;
            addView(tab, lp);
        }
        selectTab(0);
    }

    public int getTabCount() {
        return getChildCount();
    }

    public int getSelectedTab() {
        return mSelected;
    }

    public void selectTab(int pos) {
        if (pos < 0 || pos >= getChildCount()) {
            return;
        }
        mSelected = pos;
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setColor(ShareView.STYLE_COLORS[i]);
            d.setCornerRadius(Util.dipToPixel2(getContext(), 4));
            if (i == pos) {
                d.setStroke(Util.dipToPixel2(getContext(), 2), 0xFFE8554D);
            }
            getChildAt(i).setBackgroundDrawable(d);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }
}
