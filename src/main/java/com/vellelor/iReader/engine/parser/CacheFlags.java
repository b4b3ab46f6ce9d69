package com.vellelor.iReader.engine.parser;

/** 页缓存的调试输出开关 */
public final class CacheFlags {
	public static boolean debug;
}
