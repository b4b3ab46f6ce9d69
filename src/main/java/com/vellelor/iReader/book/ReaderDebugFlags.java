package com.vellelor.iReader.book;

/** 旧阅读器的调试输出开关 */
public final class ReaderDebugFlags {
	public static boolean debug;
}
