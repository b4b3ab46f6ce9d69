package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.widget.ImageView;

/** A full-screen picture that loads itself on a thread of its own (run) and is moved and scaled through its image matrix. */
public abstract class AbsZoomView extends ImageView implements Runnable {
	public AbsZoomView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}
}
