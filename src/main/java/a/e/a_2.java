package a.e;

import android.graphics.Bitmap;

public class a_2 {
	/** 缩放到 width x height */
	public static Bitmap b(Bitmap bm, int width, int height) {
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}
}
