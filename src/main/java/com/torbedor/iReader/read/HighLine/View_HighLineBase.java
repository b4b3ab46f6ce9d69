/*
 * Base view that inflates the selection action layout once, when it is built, and wraps it in a
 * wrap-content PopupWindow. Subclasses wire, place, show and hide that window. WITH_RECT widens
 * handle hit areas.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.vellelor.iReaderFree15.R;

public  class View_HighLineBase extends View
{
	protected static final int WITH_RECT = 40;// 相对点的范围
	protected PopupWindow mPopupWindow; // popupwindow
	protected LayoutInflater mLayoutInflater; // 布局控制权
	protected ViewGroup mPopLayout;

	public View_HighLineBase(Context context)
	{
		super(context);
		init();
	}

	public View_HighLineBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public View_HighLineBase(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * All three constructors run this, so mPopLayout and mPopupWindow are never null afterwards.
	 * The layout is inflated without a parent view.
	 */
	private void init()
	{
		mLayoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopLayout = (ViewGroup) mLayoutInflater.inflate(R.layout.read_high_copy_window, null);
		mPopupWindow = new PopupWindow(mPopLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	protected void dismissCopy()
	{
		if(mPopupWindow != null)
		mPopupWindow.dismiss();
	}
}
