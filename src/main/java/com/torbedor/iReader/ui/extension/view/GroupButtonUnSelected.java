/*
 * A row of buttons labelled from a string array. No button stays checked: every press, a repeat
 * included, reports its label, index and value to the change listener.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torbedor.iReader.theme.Theme;

public class GroupButtonUnSelected extends GroupButtonBase {

	public GroupButtonUnSelected(Context context) {
		super(context);
		init(context);
	}

	public GroupButtonUnSelected(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private android.widget.TextView mTitleView;

	/** A title above the buttons. */
	public void setTitleId(int id) {
		if (mTitleView == null) {
			mTitleView = new android.widget.TextView(getContext());
			mTitleView.setId(generateViewId());
			addView(mTitleView);
			((LayoutParams) mLayout.getLayoutParams()).addRule(BELOW, mTitleView.getId());
		}
		mTitleView.setText(id);
	}

	@Override
	public void setShowItem(int resid) {
		setShowItem(resid, false);
	}

	/** isSplit keeps a gap between the buttons. */
	public void setShowItem(int resid, boolean isSplit) {
		mLayout.removeAllViews();
		mValueNames = getResources().getStringArray(resid);
		int gap = isSplit ? (int) (getResources().getDisplayMetrics().density * 8) : 0;
		for (int i = 0; i < mValueNames.length; i++) {
			CompoundButton button = new CompoundButton(getContext(), mValueNames[i]);
			button.setOnClickListener(mPressListener);
			if (mFontColorId != 0) {
				button.setTextColor(Theme.getThemeColor(mFontColorId));
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			lp.leftMargin = i > 0 ? gap : 0;
			mLayout.addView(button, lp);
		}
		applySideColors();
	}

	/** Text colors of the first (left) and the last (right) button; 0 keeps the theme's. */
	private int mColorLeft;
	private int mColorRight;

	public void setColorLeft(int color) {
		mColorLeft = color;
		applySideColors();
	}

	public void setColorRight(int color) {
		mColorRight = color;
		applySideColors();
	}

	/** Backgrounds of the buttons (drawable ids): the first, the last and those between; 0 keeps theirs. */
	private int mBgMiddle;
	private int mBgLeft;
	private int mBgRight;

	public void setBackgroundID(int middle, int left, int right) {
		mBgMiddle = middle;
		mBgLeft = left;
		mBgRight = right;
		applySideColors();
	}

	private void applySideColors() {
		int n = mLayout.getChildCount();
		for (int i = 0; i < n; i++) {
			int bg = i == 0 ? mBgLeft : (i == n - 1 ? mBgRight : mBgMiddle);
			if (bg != 0) {
				mLayout.getChildAt(i).setBackgroundResource(bg);
			}
		}
		if (n > 0 && mColorLeft != 0) {
			((CompoundButton) mLayout.getChildAt(0)).setTextColor(mColorLeft);
		}
		if (n > 1 && mColorRight != 0) {
			((CompoundButton) mLayout.getChildAt(n - 1)).setTextColor(mColorRight);
		}
	}

	/** Text color of the buttons, a color resource id resolved through the skin. */
	public void setFontColor(int colorId) {
		mFontColorId = colorId;
		for (int i = 0; i < mLayout.getChildCount(); i++) {
			((CompoundButton) mLayout.getChildAt(i)).setTextColor(Theme.getThemeColor(colorId));
		}
		applySideColors();
	}

	private int mFontColorId;

	private final OnClickListener mPressListener = new OnClickListener() {
		public void onClick(View v) {
			int index = mLayout.indexOfChild(v);
			if (index < 0) {
				return;
			}
			mCurSelectedId = index;
			if (mChangeListener != null) {
				mChangeListener.onCompoundChangeListener(v, mValueNames[index], index, currValue());
			}
		}
	};
}
