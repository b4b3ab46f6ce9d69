package com.vellelor.iReader.ui.extension.view;

/** 旧阅读器的正文视图 */
public class BookView {
	/** 调试输出开关 */
	public static boolean mIsDebug;
	/** 当前页首在书中的位置（字符序号） */
	public long position;
}
