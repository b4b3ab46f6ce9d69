package com.vellelor.iReader.data;

/** 正文字体 */
public final class FontSettings {
	public String family;
	public String path;
	public int style;
	public int size;
}
