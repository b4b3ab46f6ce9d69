/*
 * Creates page pictures that all share one width, height and bitmap config, either backed by a
 * Bitmap or recorded into an android.graphics.Picture, as chosen by the type code.
 */
package com.torbedor.iReader.read.AutoScroll;

import android.graphics.Bitmap;

public class PictureFactory {
	public static final int TYPE_BITMAP = 0;
	public static final int TYPE_PICTURE = 1;
	private int mType;
	private int mWidth;
	private int mHeight;
	private Bitmap.Config mConfig;

	public PictureFactory(int width, int height, Bitmap.Config config,
			int type) {
		mWidth = width;
		mHeight = height;
		mType = type;
		mConfig = config;
	}

	public IPicture createPicture() {
		IPicture result;
		switch (mType) {
		case TYPE_BITMAP:
			result = new Picture_Bitmap(mWidth, mHeight, mConfig);
			break;
		case TYPE_PICTURE:
			result = new Picture_Picture(mWidth, mHeight);
			break;
		// Unknown type codes fall back to a bitmap picture.
		default:
			result = new Picture_Bitmap(mWidth, mHeight, mConfig);
			break;
		}

		return result;
	}
}
