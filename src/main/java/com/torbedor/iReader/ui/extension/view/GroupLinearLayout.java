package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 设置页中的一组：上方标题，下面依次是组内各项
 */
public class GroupLinearLayout extends LinearLayout {
	private final TextView mTitle;

	public GroupLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTitle = new TextView(context);
		mTitle.setVisibility(GONE);
		addView(mTitle, 0);
	}

	public void setGroupTitle(int resId) {
		mTitle.setText(resId);
		mTitle.setVisibility(VISIBLE);
	}
}
