/*
 * A reading-settings popup with two GroupSeekBarLayout sliders, both looked up in the content view
 * passed to the constructor. The custom type chooses the slider titles: 2 uses the layout strings
 * and 3 uses the style strings. Both sliders report through one shared listener. It forwards the
 * slider value together with the current custom type to whichever Listener_CustomAdjust has been
 * registered. A touch-down that isTouchOut reports as outside closes the window.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.ui.extension.view.GroupSeekBarLayout;

public class PopWindowReadCustom extends PopWindowBase
{
	private GroupSeekBarLayout mOneGroupSeekBarLayout;
	private GroupSeekBarLayout mTwoGroupSeekBarLayout;
	/**
	 * Shared by both sliders, so the receiver can tell which slider moved only by the View
	 * argument. Events are dropped while no Listener_CustomAdjust is registered.
	 */
	private GroupSeekBarLayout.ListenerGroupSeekBar mListenerGroupSeekBar = new GroupSeekBarLayout.ListenerGroupSeekBar()
	{
		@Override
		public void delayDo(int value, View v)
		{
			if (mListener_CustomAdjust != null)
				mListener_CustomAdjust.doCustomAdjust(value, mCurrCustomType, v);
		}
	};
	
	public PopWindowReadCustom(int coustomType, View contentView)
	{
		super(contentView);
		// Must be assigned before onCreate, because initCustom switches on it to pick the titles.
		this.mCurrCustomType = coustomType;
		onCreate(contentView);
	}
	
	/**
	 * These constructors never set mCurrCustomType, so it stays 0. initCustom then sets no titles
	 * and only attaches the listeners.
	 */
	public PopWindowReadCustom(View contentView, int width, int height)
	{
		super(contentView, width, height);
		onCreate(contentView);
	}
	public PopWindowReadCustom(View contentView, int width, int height, boolean focusable)
	{
		super(contentView, width, height, focusable);
		onCreate(contentView);
	}

	@Override
	public void onClick(View v)
	{
	}
	@Override
	public void onCreate(View mRoot)
	{
		mOneGroupSeekBarLayout = (GroupSeekBarLayout) mRoot.findViewById(R.id.read_custom_1_b);
		mTwoGroupSeekBarLayout = (GroupSeekBarLayout) mRoot.findViewById(R.id.read_custom_2_b);

		initCustom();		
	}
	/**
	 * Acts only while the popup is showing and only on ACTION_DOWN. Only the vertical touch
	 * coordinate is checked against the window.
	 */
	@Override
	public void dismissWindow(View v, MotionEvent ev)
	{
		if (this.isShowing())
		{
			if (ev.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (isTouchOut((int)ev.getY()))
				{
					dismiss();
				}
			}
		}
	}
	
	/**
	 * Types other than 2 and 3 keep the sliders' own titles. The listeners are attached for every
	 * type.
	 */
	private void initCustom()
	{
		switch (mCurrCustomType)
		{
		case 2:// 行距
			mOneGroupSeekBarLayout.setTitle(mOneGroupSeekBarLayout.getContext().getResources().getString(R.string.read_custom_layout_romLine));
			mTwoGroupSeekBarLayout.setTitle(mOneGroupSeekBarLayout.getContext().getResources().getString(R.string.read_custom_layout_dj));
			break;
		case 3:// 文字
			mOneGroupSeekBarLayout.setTitle(mOneGroupSeekBarLayout.getContext().getResources().getString(R.string.read_custom_style_romLine));
			mTwoGroupSeekBarLayout.setTitle(mOneGroupSeekBarLayout.getContext().getResources().getString(R.string.read_custom_style_dj));
			break;
		}
		mOneGroupSeekBarLayout.setSeekChangeListener(mListenerGroupSeekBar);
		mTwoGroupSeekBarLayout.setSeekChangeListener(mListenerGroupSeekBar);
		
	}
	
	/** 设置GroupSeekBar的初始数据 */
	public void setTopValue(int AllCount, int line, int Detal, int Value)
	{
		// The range settings are applied first, then the current position.
		mOneGroupSeekBarLayout.setDefaultValue(AllCount, line, Detal);
		mOneGroupSeekBarLayout.setValue(Value);
	}
	/** 设置GroupSeekBar的初始数据 */
	public void setButtomValue(int AllCount, int line, int Detal, int Value)
	{
		mTwoGroupSeekBarLayout.setDefaultValue(AllCount, line, Detal);
		mTwoGroupSeekBarLayout.setValue(Value);
	}
	
	
	/**
	 * Passed unchanged as CustomType to every doCustomAdjust call.
	 */
	private int mCurrCustomType;
	private Listener_CustomAdjust mListener_CustomAdjust;
	public interface Listener_CustomAdjust 
	{
		public void doCustomAdjust(int CustomValue, int CustomType, View v);
	}
	public void setListener_CustomAdjust(Listener_CustomAdjust listener)
	{
		this.mListener_CustomAdjust = listener;
	}

	@Override
	public void setTheme()
	{
	}
	
	public GroupSeekBarLayout getmOneGroupSeekBarLayout() {
		return mOneGroupSeekBarLayout;
	}
	public GroupSeekBarLayout getmTwoGroupSeekBarLayout() {
		return mTwoGroupSeekBarLayout;
	}
}
