/*
 * Inflates a single-row layout with one text view and sets its text and the row background from
 * the GroupBox attributes at positions 2 and 4. Callers can replace the text afterwards by
 * resource id or string.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;

/**
 * 带箭头单项列表
 *
 */
public class GroupSingleRelativeLayout extends ThemeRelativeLayout {
    private TextView mTextView;

    public GroupSingleRelativeLayout(Context context) {
        this(context, null, 0);
    }

    public GroupSingleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupSingleRelativeLayout(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.default_group_single_arrow, this, true);
        mTextView = (TextView) findViewById(R.id.setting_group_content_id);

        // defStyle is passed as the default style attribute, so a style it names can supply these
        // values when the XML does not.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GroupBox,
                defStyle, 0);
        int bgId = a.getResourceId(4, 0);
        int contentId = a.getResourceId(2, 0);
        if (contentId != 0) {
            mTextView.setText(contentId);
        }
        setBackgroundResourceId(bgId);
        a.recycle();
    }

    /**
     * Both setShwoTitle overloads change only the text; the background set in init stays.
     */
    public void setShwoTitle(int id) {
        mTextView.setText(id);
    }

    public void setShwoTitle(String content) {
        mTextView.setText(content);
    }

}
