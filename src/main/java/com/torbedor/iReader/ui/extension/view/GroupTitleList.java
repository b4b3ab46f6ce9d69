/*
 * Extends GroupButtonBase with a layout that holds a column of buttons and a single-choice list
 * view. The button column is filled from a string-array resource. Every button shares the click
 * listener inherited from the base class.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.vellelor.iReaderFree15.R;

public class GroupTitleList extends GroupButtonBase {
    private ListView mListView;

    public GroupTitleList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupTitleList(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        // -1 表示未选中
        mCurSelectedId = -1;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.default_group_right_list, this, true);
        mLayout = (LinearLayout) findViewById(R.id.list_left_layout_id);
        mListView = (ListView) findViewById(R.id.list_id);
        // Single choice lets the list track one checked row.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setSmoothScrollbarEnabled(true);
        mListView.setFastScrollEnabled(true);
        // A cache colour hint of 0 is transparent, so the list draws no solid colour behind rows
        // while scrolling.
        mListView.setCacheColorHint(0);
        // 隐藏ListView的焦点选中框颜色
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        setTheme();
    }

    @Override
    public void setShowItem(int id) {
        Context context = this.getContext();
        // Each call replaces the stored names, and removeAllViews clears the old buttons so
        // repeated calls do not stack rows.
        mValueNames = context.getResources().getTextArray(id);
        mLayout.removeAllViews();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every button gets weight 1 from this one shared parameter object, so they split the
        // layout's spare space equally.
        param.weight = 1;
        for (int i = 0; i < mValueNames.length; i++) {
            CompoundButton conButton = new CompoundButton(context,
                    mValueNames[i]);
            conButton.setOnClickListener(mCompoundButtonOnClickListener);
            conButton
                    .setBackgroundResourceId(R.drawable.setting_mid_button_selector);
            conButton.setText(mValueNames[i]);
            mLayout.addView(conButton, param);
        }
    }

}
