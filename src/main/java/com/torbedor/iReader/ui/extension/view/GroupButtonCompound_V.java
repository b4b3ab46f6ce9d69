/*
 * Vertical group of choice buttons inflated from layout resources, with labels from a string array
 * and optional data values. show(arrayId, value) adds plain CompoundButtons. The four-argument
 * show wraps each button in a ThemeLinearLayout, adds an optional icon, and switches select() to
 * match the clicked wrappers instead. Both give the first, middle and last rows up, mid and down
 * backgrounds. This class declares its own click listener, which reports every click on a row,
 * including a repeat of the current one, with the clicked view as source.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree15.R;

public class GroupButtonCompound_V extends GroupButtonBase{
	
	private LayoutInflater mInflater;
	private boolean mSelectedLayout = false;
	private int mBtnTextSize = 0;

	public  GroupButtonCompound_V(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	public GroupButtonCompound_V(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout must contain setting_compound_layout, which becomes mLayout for the
		// base class.
		mInflater.inflate(R.layout.default_group_compound_btn_v, this, true);
		//按钮容器
		mLayout = (LinearLayout)findViewById(R.id.setting_compound_layout);
	}
	
	public void setBtnTextSize(int size){
		this.mBtnTextSize = size;
	}
	
	/**
	 * 功能:显示可选择按钮组;
	 * @param arrayId:值的显示名称;
	 * @param value:值对应的数据内容;
	 * **/
	public void show(int arrayId, Object[] value)
	{
		Context context = getContext();
		
		mItemsValue = value;	
		mValueNames = context.getResources().getStringArray(arrayId);
		// An empty array adds nothing, and mItemsValue is still replaced.
		if(mValueNames == null || mValueNames.length == 0)
    		return;
		int count = mValueNames.length;
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		
		// Rows are appended to whatever mLayout already holds, so each call of show adds more.
		for(int index = 0; index < count; index++)
		{
			CompoundButton button = (CompoundButton)mInflater.inflate(R.layout.default_compound_btn, null);
			// The single-row test comes first so that one row gets the mid background; for three
			// rows the result is up, mid, down.
			if(mValueNames.length == 1)
			{
				button.setBackgroundResourceId(R.drawable.list_alert_mid_selector);
			}
			else if((mValueNames.length-1) == index)
			{
				button.setBackgroundResourceId(R.drawable.list_alert_down_selector);
			}
			else if(index == 0)
			{
				button.setBackgroundResourceId(R.drawable.list_alert_up_selector);
			}
			else
			{
				button.setBackgroundResourceId(R.drawable.list_alert_mid_selector);
			}
			
			
			button.setText(mValueNames[index]);
			// Size 0, the default, keeps the inflated text size; setBtnTextSize must be called
			// before show to take effect.
			if(mBtnTextSize != 0){
				button.setTextSize(mBtnTextSize); 
			}
			button.setOnClickListener(mCompoundButtonOnClickListener);
			
			mLayout.addView(button, lp);
		}
	}
	/**
	 * 
	 * @param arrayId 文字显示资源id
	 * @param value 文字显示内容数组
	 * @param drawables 图标资源id
	 * @param isLeft 图标显示位置,true 左侧显示,false 右侧显示
	 */
	public void show(int arrayId, Object[] value,int drawables[],boolean isLeft)
	{
		// The flag stays set, so later select() calls always use wrapper matching.
		mSelectedLayout = true;
		Context context = getContext();
		
		mItemsValue = value;	
		mValueNames = context.getResources().getStringArray(arrayId);
		if(mValueNames == null || mValueNames.length == 0)
    		return;
		int count = mValueNames.length;
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		
		for(int index = 0; index < count; index++)
		{
			ThemeLinearLayout layout = (ThemeLinearLayout)mInflater.inflate(R.layout.default_group_comp_v, null);
			CompoundButton button = (CompoundButton)layout.findViewById(R.id.defualt_compoundButton_v_id);
			
			if(mValueNames.length == 1)
			{
				layout.setBackgroundID(R.drawable.list_alert_mid_selector);
			}
			else if((mValueNames.length-1) == index)
			{
				layout.setBackgroundID(R.drawable.list_alert_down_selector);
			}
			else if(index == 0)
			{
				layout.setBackgroundID(R.drawable.list_alert_up_selector);
			}
			else
			{
				layout.setBackgroundID(R.drawable.list_alert_mid_selector);
			}
			
			// When given, drawables needs an entry for every label, since it is read at the same
			// index.
			if(drawables!=null && drawables.length > 0){
				Resources resources = this.getResources();
				Drawable drawable = resources.getDrawable(drawables[index]);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				if(isLeft){
					button.setCompoundDrawables(drawable, null, null, null);
				}else{
					button.setCompoundDrawables(null, null, drawable, null);
				}
				
			}
			button.setText(mValueNames[index]);
			
			// The click is taken by the wrapper, and select() never changes checked states in this
			// mode.
			layout.setOnClickListener(mCompoundButtonOnClickListener);
			mLayout.addView(layout, lp);
		}
	}
	
	protected int select(View v)
	{		
		// In wrapper mode the children are LinearLayouts, so the base version's CompoundButton
		// cast cannot be used.
		if(!mSelectedLayout)
		{
			return super.select(v);
		}
		
		int index = -1;
		for(int i=0; i<mLayout.getChildCount(); i++)
		{
			LinearLayout linear = (LinearLayout)mLayout.getChildAt(i);
			if(v == linear)//当前选择
			{
				index = i;
			}
		}
		return index;
	}
	
	/**
	 * 功能:监听按钮点击;
	 * */
	protected OnClickListener mCompoundButtonOnClickListener = new OnClickListener(){
		public void onClick(View v) {
			int index = select(v);
			if(index < 0)
				return;
			else//启动事件;
			{
				mCurSelectedId = index;
				if(mChangeListener != null)
				{
					mChangeListener.onCompoundChangeListener(v, mValueNames[mCurSelectedId],mCurSelectedId, currValue());
				}
			}
		}
	};
}
