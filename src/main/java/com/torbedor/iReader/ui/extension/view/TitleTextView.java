/*
 * TextView whose text color is pinned to the theme's public_title color from construction on.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.theme.Theme;

public class TitleTextView extends TextView{

	public TitleTextView(Context context) {
		super(context);
	}
	
	public TitleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}
	
	public TitleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTheme();
	}
	
	/**
	 * Ignores the given color and always applies the title color, so any other color must go
	 * through setColor.
	 */
	@Override
	public void setTextColor(int colorID) {
		colorID = Theme.getThemeColor(R.color.public_title);
		super.setTextColor(colorID);
	}
	
	public void setTheme(){
		super.setTextColor(Theme.getThemeColor(R.color.public_title));
	}
	/**
	 * Expects a color resource id, which Theme.getThemeColor resolves, not a raw ARGB value.
	 */
	public void setColor(int colorID){
		super.setTextColor(Theme.getThemeColor(colorID));
	}
	
}
