/*
 * Interface every page-turn animator implements. It groups a programmatic turn (startPageTurning,
 * stopPageTurnLoop), a finger-driven drag (start, draw, end, plus a dragging-started flag),
 * highlight and refresh drawing, info-only redraws, and a listener for screen draws.
 */
package com.torbedor.iReader.read.PageTurn;

import android.content.Context;
import android.graphics.Canvas;

import com.torbedor.iReader.read.Core.Class.TwoPoint;

/**
 * 在正文同一层操作的翻页动画的接口类，规范好在每个动画里面对正文的操作
 */
public interface IPageTurn {

	public void startPageTurning(Context context, int pageStartY, int x, boolean isTurnNext);

	public void stopPageTurnLoop();

	public void startPageDragging(TwoPoint point);

	public void drawPageDragging(TwoPoint point);

	public void drawPageDragEnd(Context context);

	public boolean isDraggingStart();

	public void setDraggingStart(boolean isDraggingStart);

	public void drawPageHighLightToScreen();

	public void drawPageHighLightToCanvas(Canvas canvas);

	public void drawPageRefresh();
	
	public void drawPageOnly();

	public void drawInfomationOnly(boolean bSlideBookOrTurnNextChapter);

	public void setBookId(long bookId);

	public void setOnPageTurnListener(OnPageTurnListener mOnPageTurnListener);

}
