/*
 * Inflates a row with a text view and a switch-style CompoundButton and sets the text and
 * background from GroupBox attributes at positions 2 and 4. Each click on the switch goes to the
 * listener with the switch's checked state and this row. setDefaultValue sets the state without
 * going through that listener, since the listener is tied to clicks only.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;

/**
 * 带开关按钮的单项列表
 */
public class GroupSlipRelativeLayout extends ThemeRelativeLayout {
    private TextView mTextView;
    private CompoundButton mCompoundButton;
    private CompoundButton.OnSwitchListener mOnSwitchListener;

    public GroupSlipRelativeLayout(Context context) {
        this(context, null, 0);
    }

    public GroupSlipRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupSlipRelativeLayout(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.default_group_slip_move_btn, this, true);
        // Gives this row full width and wrapped height, centred vertically when its parent is a
        // RelativeLayout.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        setLayoutParams(param);
        mTextView = (TextView) findViewById(R.id.setting_group_content_id);
        mCompoundButton = (CompoundButton) findViewById(R.id.setting_slip_id);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GroupBox,
                defStyle, 0);
        int bgId = a.getResourceId(4, 0);
        int contentId = a.getResourceId(2, 0);
        if (contentId != 0) {
            mTextView.setText(contentId);
        }
        setBackgroundResourceId(bgId);
        a.recycle();

        // The listener sees whatever isChecked returns when the click reaches this handler; with
        // no listener set, the click is ignored here.
        mCompoundButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (mOnSwitchListener != null) {
                    mOnSwitchListener.onSwitchedListener(
                            mCompoundButton.isChecked(),
                            GroupSlipRelativeLayout.this);
                }
            }
        });
    }

    /**
     * Takes a string resource id and replaces the text set in init.
     */
    public void setShowTitle(int id) {
        mTextView.setText(id);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    /**
     * TextView treats this size as scaled pixels.
     */
    public void setTextSize(int size) {
        mTextView.setTextSize(size);
    }

    public void setDefaultValue(boolean status) {
        if (mCompoundButton != null) {
            mCompoundButton.setChecked(status);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the notices.
     */
    public void setOnSwitchListener(CompoundButton.OnSwitchListener onSwitchListener) {
        this.mOnSwitchListener = onSwitchListener;
    }

}
