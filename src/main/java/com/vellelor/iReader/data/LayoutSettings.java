package com.vellelor.iReader.data;

/** 排版：行距、页边距、对齐 */
public final class LayoutSettings {
	public int lineSpace;
	public int topPadding, bottomPadding, leftPadding, rightPadding;
	public int alignment;
	public boolean cjkJustify;
}
