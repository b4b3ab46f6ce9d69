/*
 * Declares drawing operations for the reading view: laying a Page onto a Canvas with a
 * CoreContext, drawing the info bar from Information, copying bitmaps, and pushing backgrounds,
 * book effects or auto-scrolling to a SurfaceHolder, plus size queries for the paintable and
 * on-screen areas.
 */
package com.torbedor.iReader.read.Core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.torbedor.iReader.BookEffect.ITimeMenu;
import com.torbedor.iReader.read.AutoScroll.IAutoScroll;
import com.torbedor.iReader.read.Core.Class.Information;

public interface IPainter {

	public void prepareBitmap(int scaleMode, int rate);

	/**
	 * Matches the call CoreContext.drawPageToCanvas makes on its painter while holding the
	 * CoreContext lock.
	 */
	public void drawPageToCanvas(Page p, Canvas c, CoreContext cc);

	public void drawInfoBarToCanvas(Information info, Canvas canvas, CoreContext cc);

	public void drawBitmapToCanvas(Bitmap bit, Canvas c);

	public void drawSelectToCanvas(Page p, Canvas c, Rect rect);

	public Bitmap getFrontBitmap();

	public Bitmap getBackBitmap();

	public void setRenderConfig(RenderConfig cfg);

	public int getCanPaintWidth();

	public int getCanPaintHeight();

	public int getCanPaintWidth_All();

	public int getCanPaintHeight_All();

	// 获取渲染在屏幕上的区域
	public int getRenderLeft();

	public int getRenderTop();

	public int getRenderRight();

	public int getRenderBottom();

	public int getWidth();

	public int getHeight();

	public int getBitmapHeight();

	public int getBitmapWidth();

	/**
	 * 绘制书本背景到屏幕
	 */
	public void drawBgToScreen(SurfaceHolder holder);

	/**
	 * 绘制信息栏到屏幕
	 */
	public void drawInfoBarToScreen(Information info, Canvas c, CoreContext cc);

	/**
	 * 绘制指定的bitmap到屏幕
	 */
	public void drawBitmapToScreen(Bitmap targetBitmap, SurfaceHolder holder);

	/**
	 * 绘制书本效果到屏幕
	 */
	public void drawBitmapToScreen_BookEffecter(ITimeMenu bookEffect, SurfaceHolder canvas);

	/**
	 * 绘制自动滚屏到屏幕
	 */
	public void drawBitmapToScreen_AutoScroller(IAutoScroll scroll, SurfaceHolder holder, CoreContext coreContext);

}
