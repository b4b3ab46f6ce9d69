package com.vellelor.iReader.data;

/** 正文字体阴影 */
public final class FontShadowSettings {
	public int color;
	public int shadowX, shadowY, shadowRadius;
}
