/*
 * Compound button whose background follows the reader skin. A background resource id, read from
 * the themeBackGround attribute or set later, is resolved through the app theme on every setTheme
 * call. Only the AttributeSet constructor and setBackgroundResourceId apply the theme; the text
 * constructors center their label and set no background. setThemeDrawableTop uses the same skin
 * lookup for an icon above the text.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.Theme;
import com.torbedor.iReader.tools.LOG;

public class CompoundButton extends android.widget.CompoundButton{

	
	 public CompoundButton(Context context, AttributeSet attrs){
		super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.themeBackGround, 0, 0);

        // A missing attribute yields 0, which leaves the XML background as it is.
        mBackGroundId = a.getResourceId(0, 0);
		
        if (mBackGroundId != 0)
            setTheme();
        a.recycle();
	}
	
	public CompoundButton(Context context){
		super(context);
	}
	
	public interface OnSwitchListener{
		void onSwitchedListener(boolean isChecked, View v);
	}
	/** 背景图片**/
	private int mBackGroundId;
	@Override
	public void setButtonDrawable(int resid) {
		super.setButtonDrawable(resid);
		
	}
	@Override
	public void setButtonDrawable(Drawable d) {
		super.setButtonDrawable(d);
	}

	public void setBackgroundResourceId(int id)
	{
		mBackGroundId = id;
		setTheme();
	}
	
	public void setTheme() {
		 try{
			// A non-default skin may supply its own drawable; a null result falls back to the
			// plain resource, as the default skin always does.
			if(!APP.mITheme.isCurrDefaultSkin(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin))
			{
				Drawable cur = APP.mITheme.theme(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin, mBackGroundId);
				if(cur != null)
					setBackgroundDrawable(cur);
				else
					setBackgroundResource(mBackGroundId);
			}else
			 	setBackgroundResource(mBackGroundId);
		 } catch (Exception e)
         {
			 // Any failure in the lookup is only logged with the id, leaving the earlier
			 // background in place.
			 LOG.E("LOG", "theme compoundButton theme error:" + mBackGroundId);
         }
	}
	
	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
	}
	
	public CompoundButton(Context context, CharSequence text){
		super(context, null);
		// Null or empty text leaves the label unset.
		if(text != null && !text.equals(""))
			setText(text);
		setGravity(Gravity.CENTER);
		setSingleLine();
	}
	
	public CompoundButton(Context context, CharSequence text , int defaultColor){
		super(context, null);
		if(text != null && !text.equals(""))
			setText(text);
		setTextColor(Theme.getThemeColor(defaultColor));
		setGravity(Gravity.CENTER);
	}
	
	public void setColorStateList(){
		setTextColor(getContext().getResources().getColorStateList(R.color.compound_text_color_selector));
	}
	
	public void setTextSize(int size){
		// The int is passed to the float overload, which reads it in scaled sp units.
		super.setTextSize(size);
	}
	
	public void setThemeDrawableTop(int id)
	{
		Drawable selected;
		if(APP.mITheme.isCurrDefaultSkin(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin))
		{
			selected = getResources().getDrawable(id);
		}else
		{
			selected = APP.mITheme.theme(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin, id);
			if(selected==null)
				selected = getResources().getDrawable(id);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; unlike setTheme, this lookup is not wrapped in a try.
		selected.setBounds(0, 0, selected.getMinimumWidth(), selected.getMinimumHeight());
		
		setCompoundDrawables(null, selected, null, null);
	}
	
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
	}
}
