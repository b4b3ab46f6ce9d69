/*
 * Settings row built from a title text and a current-value text, inflated from a layout into this
 * themed RelativeLayout. The title and background come from GroupBox styled attributes at
 * construction; afterwards the setters only change the text or text size of one of the two views.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;

/**
 * GroupDTextRelativeLayout 二栏式 文字 类型 自定义控件
 */
public class GroupDTextRelativeLayout extends ThemeRelativeLayout {
    private TextView mTextView;
    private TextView mCurrTextView;

    public GroupDTextRelativeLayout(Context context) {
        this(context, null);
    }

    public GroupDTextRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupDTextRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.setting_soft_group_d_t, this, true);
        mTextView = (TextView) findViewById(R.id.setting_soft_title_id);
        mCurrTextView = (TextView) findViewById(R.id.setting_soft_curr_id);
        // Attribute index 4 supplies the background and index 2 the title string resource; the
        // title is set straight from that id when one is given, so it needs to name a string.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.GroupBox, defStyle, 0);
        int mBackGroundId = typeArray.getResourceId(4, 0);
        int mShowContentId = typeArray.getResourceId(2, 0);
        if (mShowContentId != 0) {
            mTextView.setText(mShowContentId);
        }
        setBackgroundResourceId(mBackGroundId);
        typeArray.recycle();
    }

    public void setTitleTextSize(int titleSize) {
        // The int size goes to setTextSize(float), which treats it as scaled pixels.
        mTextView.setTextSize(titleSize);
    }

    public void setCurrTextSize(int currSize) {
        mCurrTextView.setTextSize(currSize);
    }

    public void setShowTitle(int id) {
        mTextView.setText(id);
    }

    public void setDefaultValue(String text) {
        mCurrTextView.setText(text);
    }

    public void setCurrValue(int id) {
        mCurrTextView.setText(id);
    }

    public void setCurrValue(String text) {
        mCurrTextView.setText(text);
    }
}
