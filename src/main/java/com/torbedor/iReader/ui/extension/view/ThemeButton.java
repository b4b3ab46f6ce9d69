/*
 * A Button that takes its background from the themeBackGround attribute and switches to the active
 * theme's drawable when a non-default theme is in use.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.loader.ThemeManager;

public class ThemeButton extends android.widget.Button {
	/**
	 * Zero means no themed background. The Context-only constructor passes null attrs, so this
	 * stays 0 and setTheme has no effect.
	 */
	private int backgroundId;

	public ThemeButton(Context context) {
		this(context, null);
	}

	public ThemeButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ThemeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.themeBackGround, defStyle, 0);
			backgroundId = array.getResourceId(0, 0);
			array.recycle();
			setTheme();
		}
	}

	/**
	 * Under the default theme the bundled resource is used. Otherwise the theme's drawable is
	 * used, falling back to the resource when the theme returns null. Any exception is logged and
	 * the current background is kept.
	 */
	public void setTheme() {
		try {
			if (backgroundId != 0) {
				if (!ThemeManager.getInstance().isDefaultTheme()) {
					Drawable drawable = ThemeManager.getInstance().getDrawable(backgroundId);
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
			Log.e("ThemeButton", message, e);
		}
	}
}
