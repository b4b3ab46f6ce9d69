package com.vellelor.iReader.data;

/** 旧界面的常量 */
public final class Constants {
	/** 本程序的签名，启动时取得 */
	public static android.content.pm.Signature appSignature;
	/** 没有选字体时用的系统字体文件 */
	public static final String defaultFontPath = "/system/fonts/DroidSansFallback.ttf";
}
