package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.vellelor.attrs.ThemeAttrs;
import com.torbedor.iReader.app.ThemeManager;
import com.torbedor.iReader.read.config.ReadConfigManager;

public class ThemeButton extends android.widget.Button {
	private int backgroundId;

	public ThemeButton(Context context) {
		this(context, null);
	}

	public ThemeButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ThemeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Built without attrs, backgroundId stays 0 and setTheme does nothing.
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, ThemeAttrs.themeView, defStyle, 0);
			backgroundId = array.getResourceId(0, 0);
			array.recycle();
			setTheme();
		}
	}

	/**
	 * Id 0 is skipped. Otherwise the theme loader's drawable is preferred, with the packaged
	 * resource as fallback.
	 */
	public void setTheme() {
		try {
			if (backgroundId != 0) {
				if (!ThemeManager.bitmapLoader.isDefaultTheme(ReadConfigManager.getInstance().getReadConfig().themeName)) {
					Drawable drawable = ThemeManager.bitmapLoader.getDrawable(backgroundId);
					if (drawable == null) {
						setBackgroundResource(backgroundId);
					} else {
						setBackgroundDrawable(drawable);
					}
				} else {
					setBackgroundResource(backgroundId);
				}
			}
		} catch (Exception e) {
			String message = "themelinearLayout theme error:" + backgroundId;
		}
	}
}
