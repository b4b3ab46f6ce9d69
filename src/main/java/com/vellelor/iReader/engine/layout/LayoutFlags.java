package com.vellelor.iReader.engine.layout;

/** 排版引擎的调试输出开关 */
public final class LayoutFlags {
	public static boolean debug;
}
