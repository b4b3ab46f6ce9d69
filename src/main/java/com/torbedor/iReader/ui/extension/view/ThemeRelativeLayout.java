/*
 * RelativeLayout whose background follows the reader skin, like ThemeLinearLayout: the id from the
 * themeBackGround attribute, or one given to setBackgroundResourceId, is resolved through
 * APP.mITheme, falling back to the plain resource.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

public class ThemeRelativeLayout extends RelativeLayout {
	private int mBackGroundId;

	public ThemeRelativeLayout(Context context) {
		super(context);
	}

	public ThemeRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ThemeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.themeBackGround, defStyle, 0);
			mBackGroundId = a.getResourceId(0, 0);
			a.recycle();
			if (mBackGroundId != 0) {
				setTheme();
			}
		}
	}

	public void setBackgroundResourceId(int id) {
		mBackGroundId = id;
		setTheme();
	}

	public void setTheme() {
		try {
			String skin = ConfigMgr.getInstance().getGeneralConfig().mReaderSkin;
			Drawable drawable = APP.mITheme != null && !APP.mITheme.isCurrDefaultSkin(skin)
					? APP.mITheme.theme(skin, mBackGroundId) : null;
			if (drawable == null) {
				setBackgroundResource(mBackGroundId);
			} else {
				setBackgroundDrawable(drawable);
			}
		} catch (Exception e) {
			LOG.E("LOG", "themeRelativeLayout theme error:" + mBackGroundId);
		}
	}
}
