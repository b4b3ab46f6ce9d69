/*
 * LinearLayout whose background follows the reader skin. The id from the themeBackGround
 * attribute, or one given to setBackgroundID, is resolved through APP.mITheme. It falls back to
 * the plain resource when no theme object exists, the default skin is on, or no skinned drawable
 * is returned.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

public class ThemeLinearLayout extends LinearLayout{
	private int mBackGroundId;
	public ThemeLinearLayout(Context context) {
		// Passing null attrs makes init skip everything, so no background is applied until
		// setBackgroundID is called.
		this(context, null);
	}
	
	public ThemeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(
					attrs, R.styleable.themeBackGround, defStyle, 0);
			mBackGroundId = a.getResourceId(0, 0);
			// A plain color background already set from XML is kept as it is; only other
			// backgrounds are re-themed here, and only when themeBackGround is given.
			if (mBackGroundId != 0 && !(getBackground() instanceof ColorDrawable)) {
				setTheme();
			}
			a.recycle();
		}
	}
	
	public void setTheme()
	{
		try {
			if (APP.mITheme != null 
					&& !APP.mITheme.isCurrDefaultSkin(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)
					) {
				Drawable drawable = APP.mITheme.theme(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin, mBackGroundId);
				
				if (drawable == null) {
					setBackgroundResource(mBackGroundId);
				}else {
					setBackgroundDrawable(drawable);
				}
			}else {
				setBackgroundResource(mBackGroundId);
			}
		}catch (Exception e) {
			LOG.E("LOG", "themelinearLayout theme error:" + mBackGroundId);
		}
	}

	public void setBackgroundID(int id)
	{
		mBackGroundId = id;
		setTheme();
	}
	
}
