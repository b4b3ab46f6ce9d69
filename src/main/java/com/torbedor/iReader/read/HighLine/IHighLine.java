/*
 * Declares the contract for text selection on a reader page. Implementations select a line,
 * section, word, sentence, paint block, rectangle or stored position on a Page, draw that
 * selection onto a Canvas, and report it through an OnHighLightListener. The current selection can
 * be read back as a ReaderPosition or a string.
 */
package com.torbedor.iReader.read.HighLine;

import android.graphics.Canvas;
import android.graphics.Point;

import com.torbedor.iReader.read.Core.Block.AbsPaintBlock;
import com.torbedor.iReader.read.Core.Class.ReaderPosition;
import com.torbedor.iReader.read.Core.Class.TwoPoint;
import com.torbedor.iReader.read.Core.Page;

public interface IHighLine
{
	void clearHighLight(); // 清除select状态

	boolean highLightLine(Page page, Point point); // 选中这一行

	boolean highLightSect(Page page, Point point); // 选中这一节

	boolean highLightWord(Page page, Point point); // 选中一个字符串

	boolean highLightSentence(Page page, Point point); // 选中这句（切分标准是...,？。什么的）

	boolean highLightAbsPaintBlock(Page aPage, AbsPaintBlock absPaintBlock);
	
	boolean highLightRect(Page page, TwoPoint twoPoint);

	void drawHighLightPointToCanvas(Canvas canvas);////不在一个panit里的画select

	void setOnHighLightEventListener(OnHighLightListener optHighLightListener);

    ReaderPosition getCurHighLinePos();

    boolean  highLightPosition(Page page, ReaderPosition position);

    String getCurHighLightString();
}
