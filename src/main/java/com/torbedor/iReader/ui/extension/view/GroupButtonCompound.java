package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A title over a row of choice buttons labelled from a string array; one stays checked. */
public class GroupButtonCompound extends GroupButtonBase {
	private TextView mTitleView;

	public GroupButtonCompound(Context context) {
		super(context);
		init(context);
	}

	public GroupButtonCompound(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		mTitleView = new TextView(context);
		mTitleView.setVisibility(View.GONE);
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		column.addView(mTitleView);
		column.addView(mLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTitleId(int id) {
		mTitleView.setText(id);
		mTitleView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setShowItem(int resid) {
		mLayout.removeAllViews();
		mValueNames = getResources().getStringArray(resid);
		for (int i = 0; i < mValueNames.length; i++) {
			CompoundButton button = new CompoundButton(getContext(), mValueNames[i]);
			button.setOnClickListener(mCompoundButtonOnClickListener);
			mLayout.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
