package com.torbedor.iReader.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.PATH;

/**
 * A skin: it tells whether a skin name is the built-in one and gives the skin's drawable for a
 * resource id (null when the skin has none, and the caller then uses the resource itself).
 */
public abstract class AbsTheme {

	public abstract boolean isCurrDefaultSkin(String themeName);

	public abstract Drawable theme(String themeName, int id);

	protected String mDefualtThemeName;
	protected Context mAppContext;
	protected SkinDrawableLoader mParser;

	public abstract void doSkin(String themeName);

	public abstract void loadTheme();

	public abstract boolean loadThemeCheckXML(int id);

	public abstract Drawable loadDrawable(int id);

	public abstract boolean isXMLDrawable(int itemId);

	public abstract boolean isNinePath(int itemId);

	/** The skin's colors (ireader_theme_color.xml in its folder) replace Theme's linked colors. */
	public abstract void loadColor(String themeName);

	public abstract Bitmap getBitmapByNoState(String themeName, int id);

	public abstract Bitmap getBitmapByNoState160(String themeName, int id);

	protected BitmapFactory.Options getOption() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return options;
	}

	/** The skin's picture for resource id: the file named after the resource in the skin folder, or null. */
	protected Bitmap loadBitmap(String themeName, int id) {
		return BitmapFactory.decodeFile(SkinDrawableLoader.skinFile(PATH.getSkinDir() + themeName, mAppContext, id), getOption());
	}

	/** As loadBitmap, the picture taken as drawn for 160 dpi and scaled to the screen. */
	protected Bitmap loadBitmap160(String themeName, int id) {
		BitmapFactory.Options options = getOption();
		options.inDensity = 160;
		options.inTargetDensity = mAppContext.getResources().getDisplayMetrics().densityDpi;
		options.inScaled = true;
		return BitmapFactory.decodeFile(SkinDrawableLoader.skinFile(PATH.getSkinDir() + themeName, mAppContext, id), options);
	}
}
