package com.vellelor.iReader.e;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class a_2 {
	/** 读图片文件，读不出为 null */
	public static Bitmap b(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** dp 换成像素 */
	public static int a(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
