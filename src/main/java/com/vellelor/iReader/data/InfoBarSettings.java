package com.vellelor.iReader.data;

/** 阅读页的信息栏（时间、电量、进度） */
public final class InfoBarSettings {
	public boolean show;
	public String fontName, fontPath;
	public int fontSize;
	public int shadowColor, shadowX, shadowY, shadowRadius;
	public int position;
	public int batteryType;
	public boolean fontBold;
	public boolean onlyShowInFullScreen;
}
