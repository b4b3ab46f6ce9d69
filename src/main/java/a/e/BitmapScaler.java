package a.e;

import android.graphics.Bitmap;

public class BitmapScaler {
	/** 缩放到 width x height */
	public static Bitmap scale(Bitmap bm, int width, int height) {
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}
}
