/*
 * Builds the reading-progress popup from a row of jump buttons taken from the read_jump array and
 * a seek bar showing the position. The full constructor records the range, step factor and start
 * position, and onCreate passes them to the bar, which is clickable only when jumping is allowed.
 * Callers attach the seek and button listeners and move the bar with setValue, while
 * getComeAjustProgress keeps the starting position available.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;
import com.torbedor.iReader.ui.extension.view.GroupSeekBarLayout;
import com.torbedor.iReader.ui.extension.view.listener.Listener_CompoundChange;

/**
 * 阅读界面，阅读进度窗口
 * 
 */
public class PopWindowAdjustReadProgress extends PopWindowBase {
	private GroupSeekBarLayout mGroupSeekBarLayout;
	private GroupButtonUnSelected mGroupButtonUnSelected;
	protected int mMuilt = 1;
	protected int mCurProgress = -1;
	protected int mMaxValue, mMinValue;
	/**
	 * Set once from curJump and never changed by setValue, so it keeps the position the popup
	 * opened with.
	 */
	private int mComeAjustProgress;
	/**
	 * Defaults to true, so constructors without the flag leave the bar clickable.
	 */
	private boolean mCanJump = true;
	
	public PopWindowAdjustReadProgress(View contentView) {
		super(contentView);
		onCreate(contentView);
	}
	
	public PopWindowAdjustReadProgress(View contentView, int width, int height) {
		super(contentView, width, height);
		onCreate(contentView);
	}
	
	public PopWindowAdjustReadProgress(View contentView, int min, int max, int curJump, int muilt, boolean canJump) {
		// -1 and -2 equal Android's MATCH_PARENT and WRAP_CONTENT; every field is set before
		// onCreate reads it.
		super(contentView, -1, -2);
		mMaxValue = max;
		mCurProgress = curJump;
		mMuilt = muilt;
		mMinValue = min;
		mComeAjustProgress = curJump;
		mCanJump = canJump;
		onCreate(contentView);
	}
	
	public PopWindowAdjustReadProgress(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		onCreate(contentView);
	}
	
	@Override
	public void setTheme() {

	}
	
	@Override
	public void dismissWindow(View v, MotionEvent event) {
		// Only the initial press is checked, and isTouchOut judges it by its vertical position
		// alone.
		if (isShowing() && event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isTouchOut((int) event.getY())) {
				dismiss();
			}
		}
	}
	
	public int getComeAjustProgress() {
		return mComeAjustProgress;
	}
	
	@Override
	public void onCreate(View contentView) {
		mGroupButtonUnSelected = (GroupButtonUnSelected) contentView.findViewById(R.id.read_jump_btn);
		mGroupButtonUnSelected.setFontColor(R.color.menu__color__content);
		mGroupSeekBarLayout = (GroupSeekBarLayout) contentView.findViewById(R.id.read_jump_group_id);
		mGroupButtonUnSelected.setShowItem(R.array.read_jump);
		mGroupSeekBarLayout.setShowP(true);
		mGroupSeekBarLayout.setDefaultValue(mMaxValue, mMinValue, mMuilt);
		mGroupSeekBarLayout.setValue(mCurProgress);
		mGroupSeekBarLayout.setOnClickListener(this);
		mGroupButtonUnSelected.setOnClickListener(this);
		mGroupSeekBarLayout.setSeekBarClickable(mCanJump);
	}
	
	public void setSeekChangListener(GroupSeekBarLayout.ListenerGroupSeekBar seekChangeListener) {
		mGroupSeekBarLayout.setSeekChangeListener(seekChangeListener);
	}
	
	public void setGroupButtonUnSelectedListener(Listener_CompoundChange onClickListener) {
		mGroupButtonUnSelected.setCompoundChangeListener(onClickListener);
	}
	
	/**
	 * Moves only the bar; mCurProgress and the recorded starting position keep their values.
	 */
	public void setValue(int progress) {
		mGroupSeekBarLayout.setValue(progress);
	}

	public void onClick(View v) {
	}

}
