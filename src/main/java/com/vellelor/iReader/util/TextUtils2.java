package com.vellelor.iReader.util;

import android.content.Context;

import com.torbedor.iReader.tools.MD5;

/** 旧界面的文字工具 */
public final class TextUtils2 {
	/** 内置字体的名字，下标即字体编号；Constants.defaultFontPath 是 0 号 */
	private static final String[] FONT_NAMES = { "DroidSansFallback", "DroidSans", "DroidSerif", "DroidSansMono" };

	/** 文件名（或路径）对应的缓存文件名：其 MD5 */
	public static String getHashName(final String name) {
		return MD5.md5(name);
	}

	/** 编号对应的内置字体名，编号越界时取 0 号 */
	public static String getFontName(final int index) {
		return FONT_NAMES[index >= 0 && index < FONT_NAMES.length ? index : 0];
	}

	/** dp 换算成像素（四舍五入） */
	public static int dpToPx(final Context context, final int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
