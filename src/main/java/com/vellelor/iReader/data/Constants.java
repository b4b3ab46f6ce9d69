package com.vellelor.iReader.data;

/** 旧界面的常量 */
public final class Constants {
	/** 没有选字体时用的系统字体文件 */
	public static final String defaultFontPath = "/system/fonts/DroidSansFallback.ttf";
}
