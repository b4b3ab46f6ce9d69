package com.vellelor.iReader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** 书架皮肤的图片：皮肤目录中与资源同名的 png，没有时用资源本身 */
public final class ShelfImageLoader {
	public static Bitmap loadBitmap(final Context context, final String skinPath, final int resId) {
		if (skinPath != null && skinPath.length() > 0) {
			final File f = new File(skinPath, context.getResources().getResourceEntryName(resId) + ".png");
			final Bitmap b = f.isFile() ? BitmapFactory.decodeFile(f.getPath()) : null;
			if (b != null) {
				return b;
			}
		}
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
