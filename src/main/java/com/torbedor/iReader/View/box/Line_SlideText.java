package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.View.box.listener.ListenerSlideText;
import com.torbedor.iReader.tools.Util;

/**
 * A clickable row: a title on the left, a value and an icon on the right.
 */
public class Line_SlideText extends LinearLayout {
    private final TextView mTitleView;
    private final TextView mValueView;
    private final ImageView mIconView;
    private ListenerSlideText mListener;

    public Line_SlideText(Context context) {
        this(context, null);
    }

    public Line_SlideText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Util.dipToPixel2(16);
        setPadding(pad, 0, pad, 0);
        mTitleView = new TextView(context);
        mValueView = new TextView(context);
        mIconView = new ImageView(context);
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mValueView);
        addView(mIconView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSlideClick(Line_SlideText.this);
                }
            }
        });
    }

    public void setListener(ListenerSlideText listener) {
        mListener = listener;
    }

    public void setTitleText(String title, String value) {
        mTitleView.setText(title);
        mValueView.setText(value);
    }

    public void setRightIcon(int resId) {
        mIconView.setImageResource(resId);
    }
}
