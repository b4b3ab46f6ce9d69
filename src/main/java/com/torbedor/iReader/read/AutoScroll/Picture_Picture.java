/*
 * IPicture that records drawing commands into an android.graphics.Picture and replays them onto
 * the target canvas.
 */
package com.torbedor.iReader.read.AutoScroll;

import android.graphics.Canvas;
import android.graphics.Picture;

public class Picture_Picture implements IPicture{

	private Picture mPicture;
	private int mWidth,mHeight;
	public Picture_Picture(int width, int height) {
		mWidth = width;
		mHeight = height;
		mPicture = new Picture();
	}

	@Override
	public void drawTo(Canvas canvas) {
		mPicture.draw(canvas);
	}

	@Override
	public Canvas getCanvas(boolean is_begin_record) {
		// Every call begins a new recording whatever the flag says; finish closes it.
		return mPicture.beginRecording(mWidth, mHeight);
	}

	@Override
	public void finish() {
		mPicture.endRecording();
	}

}
