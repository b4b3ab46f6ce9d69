/*
 * Holds a font's file path, display name and resource id; both strings start empty.
 */
package com.torbedor.iReader.ui.extension.view.dialog.item;

public class Font
{
	public String mFilePath = "";
	public String mName = "";
	public int mResId;
}
