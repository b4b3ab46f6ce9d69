/*
 * Base for a radio-style row of buttons held in mLayout, which a subclass must create and fill
 * with CompoundButton children. mValueNames gives each button's label and mItemsValue its optional
 * data value. mCurSelectedId is the selected child index, or -1 for none. A click goes through the
 * shared listener to select(), which checks only the clicked child, and then reports label, index
 * and value to the Listener_CompoundChange.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.iReader.ui.extension.view.listener.Listener_CompoundChange;

public class GroupButtonBase extends ThemeRelativeLayout{

	protected CharSequence[] mValueNames;
	protected Object[] mItemsValue;
	protected static final int MSG_SEEK_ONCLIK = 1;
	
	protected LinearLayout mLayout;
	protected int mCurSelectedId;

	protected Listener_CompoundChange mChangeListener;
	
	public GroupButtonBase(Context context) {
		super(context);
	}
	
	public GroupButtonBase(Context context, AttributeSet attrs) {
        super(context, attrs);        
    }

	public GroupButtonBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setShowItem(int resid){}
	public void setItemValue(Object[] values){
		mItemsValue = values;
	}
	
	public void setCompoundChangeListener(Listener_CompoundChange listener){
		this.mChangeListener = listener;
	}
	
	/**
	 * 选中单选按钮
	 * */
	protected int select(View v)
	{		
		int index = -1;
		for(int i=0; i<mLayout.getChildCount(); i++)
		{
			// Every child must be a CompoundButton, or the cast throws.
			CompoundButton button = (CompoundButton)mLayout.getChildAt(i);
			if(v == button)//当前选择
			{
				button.setChecked(true);
				index = i;
			}
			else //非当前选择
				button.setChecked(false);
		}
		
		return index;
	}


	/**
	 * 获得选中按钮的值;
	 * */
	protected Object currValue()
	{
		// The value comes from mItemsValue when it is set, otherwise from the labels;
		// mCurSelectedId must be a valid index into whichever array is used.
		return mItemsValue!=null?mItemsValue[mCurSelectedId]:mValueNames[mCurSelectedId];
	}
	
	/**
	 * 设置按钮主题;
	 * */
	public void setTheme(){}
	
	/**
	 * 返回当前选择按钮的值的索引;
	 * */
	public int getIndexValue(){
		return mCurSelectedId;
	}
	
	/**
	 * 返回当前选择按钮的值;
	 * */
	public Object getCurrValue()
	{
		return currValue();
	}
	
	public CharSequence getValueName(int index)
	{
		if(mValueNames  == null)
			return null;
		else if(index < 0 || index >= mValueNames.length)
			return null;
		else
			return mValueNames[index];
	}
	
	
	/**
	 * 设置默认选中那个
	 * */
	public void setDefaultByIndex(int index)
	{
		// An index outside the children leaves every button unchecked and the selection at -1.
		mCurSelectedId = -1;
		
		for(int i=0; i<mLayout.getChildCount(); i++)
		{
			// A row of the vertical group's four-argument show is a layout holding its button.
			View child = mLayout.getChildAt(i);
			CompoundButton button = (CompoundButton)(child instanceof CompoundButton ? child : ((ViewGroup)child).getChildAt(0));
			if(i == index)
			{
				button.setChecked(true);//选中
				mCurSelectedId = i;
			}
			else //非当前选择
				button.setChecked(false);
		}
	}
	
	/**
	 * 设置默认选中那个
	 * */
	public void setDefaultByValue(Object value)
	{
		mCurSelectedId = -1;
		for(int i=0; i<mLayout.getChildCount(); i++)
		{
			View child = mLayout.getChildAt(i);
			CompoundButton button = (CompoundButton)(child instanceof CompoundButton ? child : ((ViewGroup)child).getChildAt(0));
			// Matching uses equals on value, which must be non-null when mItemsValue is set. With
			// duplicates, every match is checked and the last index is kept. Example: values {10,
			// 20, 30} and value 20 check child 1.
			if(mItemsValue!=null && mItemsValue.length > i && value.equals(mItemsValue[i])){
				button.setChecked(true);//选中
				mCurSelectedId = i;
			}
			else //非当前选择
				button.setChecked(false);
		}
	}
	
	public void updateBgByValue(Object value, int resourceId)
	{
		for(int i=0; i<mLayout.getChildCount(); i++)
		{
			CompoundButton button = (CompoundButton)mLayout.getChildAt(i);
			if(mItemsValue!=null && mItemsValue.length > i && value.equals(mItemsValue[i])){
				button.setBackgroundResourceId(resourceId);
			}
			
		}
	}
	
	public void updateBgByIndex(int index, int resourceId)
	{
		for(int i=0; i<mLayout.getChildCount(); i++)
		{
			CompoundButton button = (CompoundButton)mLayout.getChildAt(i);
			if(i == index)
				button.setBackgroundResourceId(resourceId);
		}
	}
	
	/**
	 * 功能:监听按钮点击;
	 * */
	protected OnClickListener mCompoundButtonOnClickListener = new OnClickListener(){
		public void onClick(View v) {
			int index = select(v);
			// Clicks on views outside the group, or on the button already selected, report
			// nothing, so the listener fires only on a real change.
			if(index < 0 || index == mCurSelectedId)
				return;
			
			mCurSelectedId = index;
			
			if(mChangeListener != null)
				mChangeListener.onCompoundChangeListener(GroupButtonBase.this, mValueNames[mCurSelectedId],mCurSelectedId, currValue());
		}
	};
}
