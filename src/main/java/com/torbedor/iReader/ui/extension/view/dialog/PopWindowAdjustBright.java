/*
 * Builds the reading screen's brightness popup from an inflated view holding a switch row and a
 * seek-bar group, both found by id. Every constructor lets the base set up the window and then
 * calls onCreate, which passes the range, step factor and start progress to the seek bar, titles
 * the switch and starts it unchecked. Callers attach their own seek and switch listeners, which
 * the popup only relays, and the popup closes itself when a press lands outside it.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.theme.Theme;
import com.torbedor.iReader.ui.extension.view.CompoundButton;
import com.torbedor.iReader.ui.extension.view.GroupSeekBarLayout;
import com.torbedor.iReader.ui.extension.view.GroupSlipRelativeLayout;

/**
 * 阅读界面：亮度窗口
 *
 */
public class PopWindowAdjustBright extends PopWindowBase {
	private GroupSeekBarLayout mGroupSeekBarLayout;
	private GroupSlipRelativeLayout mGroupSlipRelativeLayout;
	protected int mMuilt = 1;
	/**
	 * Stays -1 unless the full constructor supplies a value; the other constructors also keep max
	 * and min at 0 and the factor at 1.
	 */
	protected int mCurProgress = -1;
	protected int mMaxValue, mMinValue;
	
	public PopWindowAdjustBright(View contentView) {
		super(contentView);
		onCreate(contentView);
	}
	
	public PopWindowAdjustBright(View contentView, int width, int height) {
		super(contentView, width, height);
		onCreate(contentView);
	}
	
	/**
	 * The fields are assigned before onCreate because onCreate hands them straight to the seek
	 * bar; -1 and -2 equal Android's MATCH_PARENT and WRAP_CONTENT.
	 */
	public PopWindowAdjustBright(View contentView, int min, int max, int curJump, int muilt) {
		super(contentView, -1, -2);
		mMaxValue = max;
		mCurProgress = curJump;
		mMuilt = muilt;
		mMinValue = min;
		onCreate(contentView);
	}
	
	public PopWindowAdjustBright(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		onCreate(contentView);
	}
	
	@Override
	public void setTheme() {

	}
	
	@Override
	public void dismissWindow(View v, MotionEvent event) {
		// Only the initial press counts, so a move or release outside never closes the window;
		// isTouchOut gets only the vertical coordinate.
		if (isShowing() && event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isTouchOut((int) event.getY()))
				dismiss();
		}
	}
	
	@Override
	public void onCreate(View contentView) {
		mGroupSlipRelativeLayout = (GroupSlipRelativeLayout) contentView.findViewById(R.id.read_bright_adjust_switch_id);
		mGroupSeekBarLayout = (GroupSeekBarLayout) contentView.findViewById(R.id.read_bright_adjust_group_id);
		mGroupSeekBarLayout.setDefaultValue(mMaxValue, mMinValue, mMuilt);
		mGroupSeekBarLayout.setValue(mCurProgress);
		mGroupSeekBarLayout.setOnClickListener(this);
		mGroupSlipRelativeLayout.setOnClickListener(this);
		mGroupSlipRelativeLayout.setTextColor(Theme.getThemeColor(R.color.menu__color__content));
		mGroupSlipRelativeLayout.setTextSize(16);
		setSlip();
	}
	
	/**
	 * 设置
	 * 
	 * @param curr
	 */
	public void setCurJump(int curr) {
		// Updates the field and the bar together so both hold the same progress.
		mCurProgress = curr;
		mGroupSeekBarLayout.setValue(mCurProgress);
	}
	
	private void setSlip() {
		mGroupSlipRelativeLayout.setShowTitle(R.string.setting_read_bright);
		// Always starts unchecked; setSlipDefault is how the real state gets shown.
		mGroupSlipRelativeLayout.setDefaultValue(false);
	}
	
	public void setSlipDefault(boolean isChecked) {
		mGroupSlipRelativeLayout.setDefaultValue(isChecked);
	}
	
	public void setSeekChangeListener(GroupSeekBarLayout.ListenerGroupSeekBar seekChangeListener) {
		mGroupSeekBarLayout.setSeekChangeListener(seekChangeListener);
	}

	public void setOnSwitchListener(CompoundButton.OnSwitchListener onSwitchListener) {
		mGroupSlipRelativeLayout.setOnSwitchListener(onSwitchListener);
	}
	
	public void setSeekBarClickable(boolean flag){
		mGroupSeekBarLayout.setSeekBarClickable(flag);
	}

	/**
	 * Clicks from the two groups registered in onCreate arrive here and are ignored.
	 */
	public void onClick(View v) {
	}

}
