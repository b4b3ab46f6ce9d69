/*
 * IPicture backed by one fixed-size Bitmap; drawing goes straight into it, so finish has nothing
 * to close.
 */
package com.torbedor.iReader.read.AutoScroll;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Picture_Bitmap implements IPicture{
	private Bitmap mBitmap;
	public Picture_Bitmap(int width, int height, Bitmap.Config config) {
		// A null config defaults to ARGB_8888.
		mBitmap = Bitmap.createBitmap(width, height, config == null ? Bitmap.Config.ARGB_8888 : config);
	}
	
	@Override
	public void drawTo(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}
	
	@Override
	public Canvas getCanvas(boolean is_begin_record) {
		// Starting a recording clears the bitmap to transparent; otherwise new drawing lands on
		// top of the old content.
		if(is_begin_record)
			mBitmap.eraseColor(0);
		return new Canvas(mBitmap);
	}
	
	@Override
	public void finish() {
	}
}
