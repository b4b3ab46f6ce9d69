package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import switcher.SwitchListener;

/**
 * A settings row: a title and a switch. The listener hears each change with this row as the
 * button.
 */
public class Line_SwitchCompat_Land extends LinearLayout {
    private final TextView mTitle;
    private final SwitchCompat mSwitch;
    private SwitchListener mListener;

    public Line_SwitchCompat_Land(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTitle = new TextView(context);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mSwitch = new SwitchCompat(context);
        addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListener != null) mListener.onCheck(Line_SwitchCompat_Land.this, isChecked);
            }
        });
        setOnClickListener(v -> mSwitch.toggle());
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void setTitleSize(int sp) {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public void setListenerCheck(SwitchListener listener) {
        mListener = listener;
    }

    public void setTrackDrawable(Drawable drawable) {
        mSwitch.setTrackDrawable(drawable);
    }

    public void setThumbDrawable(Drawable drawable) {
        mSwitch.setThumbDrawable(drawable);
    }
}
