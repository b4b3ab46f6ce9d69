package com.vellelor.iReader.engine.parser;

/** 读取流程的调试输出开关 */
public final class ReaderFlags {
	public static boolean debug;
}
