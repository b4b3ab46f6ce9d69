package vellelor.book.core;

/** 页面绘制的调试输出开关 */
public final class BookRenderFlags {
	public static boolean debug;
}
