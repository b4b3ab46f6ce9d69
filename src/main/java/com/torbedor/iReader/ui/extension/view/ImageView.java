/*
 * Image view that swaps its image or background for the current reader skin's version. A resource
 * id comes from the themeBackGround attribute or from setImageResource or setBackgroundResource,
 * and is kept in mBackGroundId. setTheme and setThemeBG then ask APP.mITheme for a skinned
 * drawable under the configured reader skin. They fall back to the plain resource when the default
 * skin is active or no skinned drawable comes back. Any exception is only logged.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

public class ImageView extends android.widget.ImageView{
	/**
	 * One id is shared by the image and background paths, so whichever setter ran last decides
	 * what a later setTheme call applies.
	 */
	private int mBackGroundId;
	/**
	 * This constructor reads no attributes, so mBackGroundId stays 0 and nothing is themed until a
	 * setter is called.
	 */
	public ImageView(Context context) {
		super(context);
	}
	
	public ImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(
				attrs, R.styleable.themeBackGround, 0, 0);
		mBackGroundId = a.getResourceId(0, 0);
		setScaleType(ScaleType.FIT_XY);
		if (mBackGroundId != 0) setTheme();
		a.recycle();
	}
	
	@Override
	public void setImageResource(int resId) {
		mBackGroundId = resId;
		setTheme();
	}

	@Override
	public void setBackgroundResource(int resid) {
		mBackGroundId = resid;
		setThemeBG();
	}
	
	public void setTheme()
	{
		try {
			if (!APP.mITheme.isCurrDefaultSkin(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)) {
				Drawable drawable = APP.mITheme.theme(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin, mBackGroundId);
				
				if (drawable == null) {
					// Calls super so the overriding setImageResource, which would call setTheme
					// again, is bypassed.
					super.setImageResource(mBackGroundId);
				}else {
					setImageDrawable(drawable);
				}
				
			}else {
				super.setImageResource(mBackGroundId);
			}
		} catch (Exception e) {
			LOG.E("LOG", "theme compoundButton theme error:"+mBackGroundId);
		}
	}
	
	private void setThemeBG()
	{
		try {
			if (!APP.mITheme.isCurrDefaultSkin(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)) {
				Drawable drawable = APP.mITheme.theme(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin, mBackGroundId);

				if (drawable == null) {
					// Calls super again, so the overriding setBackgroundResource is not
					// re-entered.
					super.setBackgroundResource(mBackGroundId);
				}else {
					setBackgroundDrawable(drawable);
				}
				
				
			}else {
				super.setBackgroundResource(mBackGroundId);
			}
		} catch (Exception e) {
			LOG.E("LOG", "theme compoundButton theme error:"+mBackGroundId);
		}
	}

}
