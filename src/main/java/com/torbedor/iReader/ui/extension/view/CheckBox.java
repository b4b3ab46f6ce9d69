/*
 * Check box that starts with a fixed selector drawable, vertical centering, 10/5 px padding and
 * the given checked state; the AttributeSet constructors start unchecked.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.vellelor.iReaderFree15.R;

public class CheckBox extends android.widget.CheckBox{

	private int mBackgroundId;
	public CheckBox(Context context,boolean selected) {
		super(context);
		init(selected);
	}
	
	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(false);
	}

	public CheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(false);
	}
	
	private void init(boolean selected)
	{
		mBackgroundId = R.drawable.checkbox_selector_0;
		setGravity(Gravity.CENTER_VERTICAL);
		setChecked(selected);
		setPadding(10, 5, 10, 5);
		setBackgroundId(mBackgroundId);
	}

	public void setBackgroundId(int id)
	{
		// The id replaces the check mark drawable, not the view background.
		setButtonDrawable(id);
		setTheme();
	}

	private void setTheme() 
	{
	}
}
