package com.torbedor.iReader.theme;

import android.graphics.drawable.Drawable;

/**
 * A skin: it tells whether a skin name is the built-in one and gives the skin's drawable for a
 * resource id (null when the skin has none, and the caller then uses the resource itself).
 */
public abstract class AbsTheme {

	public abstract boolean isCurrDefaultSkin(String themeName);

	public abstract Drawable theme(String themeName, int id);
}
