package com.vellelor.iReader.e;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {
	/** 读图片文件，读不出为 null */
	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** dp 换成像素 */
	public static int dipToPixel(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
