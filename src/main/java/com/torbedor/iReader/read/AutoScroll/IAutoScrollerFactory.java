/*
 * Builds an IAutoScroll from navigation, a handler, the drawing surface, back and front bitmaps
 * and a type code.
 */
package com.torbedor.iReader.read.AutoScroll;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.torbedor.iReader.read.Book.INavigation;

public interface IAutoScrollerFactory {
	public IAutoScroll createAutoScroller(INavigation mNavi, Handler handler,
			SurfaceHolder holder, Bitmap backBitmap, Bitmap frontBitmap, int type);
}
