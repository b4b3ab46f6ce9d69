/*
 * Drawables of the current theme.
 */
package com.torbedor.iReader.tools;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.torbedor.iReader.app.APP;

public final class ThemeUtil {
	/** The status bar's background: the theme's primary dark colour on the screen in front. */
	public static Drawable getStatusBarBackground() {
		TypedValue value = new TypedValue();
		android.app.Activity a = APP.getCurrActivity();
		if (a != null && a.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, value, true)
				&& value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			return new ColorDrawable(value.data);
		}
		return new ColorDrawable(0xFFFFFFFF);
	}

	/** Gives view the background colour of its screen's theme. */
	public static void setViewBackground(android.view.View view) {
		TypedValue value = new TypedValue();
		if (view != null && view.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)
				&& value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			view.setBackgroundColor(value.data);
		}
	}
}
