/*
 * A popup with no content behavior of its own: clicks, touch dismissal and onCreate are all empty.
 * showWindow places it at the top of the anchor's window, centered horizontally.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

public class PopWindowReadSearch extends PopWindowBase
{
	public PopWindowReadSearch(View contentView)
	{
		super(contentView);
		onCreate(contentView);
	}
	/**
	 * Unlike the single-argument constructor, these two skip onCreate.
	 */
	public PopWindowReadSearch(View contentView, int width, int height)
	{
		super(contentView, width, height);
	}
	public PopWindowReadSearch(View contentView, int width, int height, boolean focusable)
	{
		super(contentView, width, height, focusable);
	}
	@Override
	public void onClick(View v)
	{
		
	}
	@Override
	public void onCreate(View mRoot)
	{
		
	}	
	@Override
	public void dismissWindow(View v, MotionEvent ev)
	{
		
	}
	
	@Override
	public void showWindow(View v)
	{
		// A null anchor shows nothing. With zero offsets, the popup sits flush with the top edge.
		if (v != null)
		{
			super.showAtLocation(v, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
		}
	}

	@Override
	public void setTheme()
	{
	}
}
