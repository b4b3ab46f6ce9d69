package com.torbedor.iReader.online.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapTrans {
	/** 把 front 画在 back 的 (left, top) 处；没有 back 时就是 front */
	public static Bitmap mergerTwoBitmap(Bitmap back, Bitmap front, int left, int top) {
		if (back == null) return front;
		Bitmap out = back.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(out).drawBitmap(front, left, top, null);
		return out;
	}
}
