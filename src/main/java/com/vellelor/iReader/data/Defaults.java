package com.vellelor.iReader.data;

/** 设置的默认值 */
public final class Defaults {
	/** 正文字号 */
	public static final int fontSize = 22;
}
