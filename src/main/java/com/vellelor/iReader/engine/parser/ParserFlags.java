package com.vellelor.iReader.engine.parser;

/** 文件解析的调试输出开关 */
public final class ParserFlags {
	public static boolean debug;
}
