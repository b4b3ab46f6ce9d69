/*
 * Click and long-click callbacks for a gallery. They add a style code and the gallery's
 * AdapterGalleryBase to the usual AdapterView arguments, so one listener can serve several
 * galleries and tell them apart.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.ui.extension.view.dialog.item.AdapterGalleryBase;

public interface ListenerGalleryItemClick
{

	/**
	 * These are the values passed as galleryStyle.
	 */
	public static final int GALLERY_STYLE_TITLE = 1;
	public static final int GALLERY_STYLE_PAIB = 2;
	public static final int GALLERY_STYLE_LAYOUT = 3;
	public static final int GALLERY_STYLE_FONT = 4;
	
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id, int galleryStyle, AdapterGalleryBase base);
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id, int galleryStyle, AdapterGalleryBase base);
}
