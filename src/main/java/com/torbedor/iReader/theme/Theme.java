package com.torbedor.iReader.theme;

import java.util.HashMap;

import com.torbedor.iReader.app.APP;

/**
 * The colors of the current skin. A skin links colors to the names of the app's color resources;
 * a color the skin does not link comes from the app's resources.
 */
public final class Theme {

	private static final HashMap<String, Integer> sLinkedColors = new HashMap<String, Integer>();

	/** Resource id to its file in the app ("res/drawable/x.9.png"), kept per skin load. */
	private static final HashMap<Integer, String> sDrawableFiles = new HashMap<Integer, String>();

	private Theme() {
	}

	/** Forgets the resource files looked up for the last skin. */
	public static synchronized void loadDrawble() {
		sDrawableFiles.clear();
	}

	private static synchronized String drawableFile(int id) {
		String file = sDrawableFiles.get(id);
		if (file == null) {
			try {
				android.util.TypedValue value = new android.util.TypedValue();
				APP.getResources().getValue(id, value, true);
				file = "drawable".equals(APP.getResources().getResourceTypeName(id)) && value.string != null ? value.string.toString() : "";
			} catch (RuntimeException e) {
				file = "";
			}
			sDrawableFiles.put(id, file);
		}
		return file;
	}

	public static boolean isXmlDrawble(int id) {
		return drawableFile(id).endsWith(".xml");
	}

	public static boolean is9PathDrawble(int id) {
		return drawableFile(id).endsWith(".9.png");
	}

	/** A picture drawable (not XML, not nine-patch). */
	public static boolean isDrawble(int id) {
		String file = drawableFile(id);
		return file.length() > 0 && !file.endsWith(".xml") && !file.endsWith(".9.png");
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
