package com.torbedor.iReader.theme;

import java.util.HashMap;

import com.torbedor.iReader.app.APP;

/**
 * The colors of the current skin. A skin links colors to the names of the app's color resources;
 * a color the skin does not link comes from the app's resources.
 */
public final class Theme {

	private static final HashMap<String, Integer> sLinkedColors = new HashMap<String, Integer>();

	private Theme() {
	}

	public static synchronized void clearColor() {
		sLinkedColors.clear();
	}

	public static synchronized void putLinkedColor(String name, int color) {
		sLinkedColors.put(name, color);
	}

	/** The skin's color for a color resource id, else the resource's own color. */
	public static synchronized int getThemeColor(int colorId) {
		if (!sLinkedColors.isEmpty()) {
			Integer linked = sLinkedColors.get(APP.getResources().getResourceEntryName(colorId));
			if (linked != null) {
				return linked;
			}
		}
		return APP.getResources().getColor(colorId);
	}
}
