/*
 * Draws the same top and bottom info bars as InfoBar_One, in the body text color. Here the top
 * texts get the full paintable width, and each bar is erased as two rectangles: one starting at
 * the left edge and one measured back from the right.
 */
package com.torbedor.iReader.read.Painter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.torbedor.iReader.read.Core.AbsPainter;
import com.torbedor.iReader.read.Core.AbsPainter_InfoBar;
import com.torbedor.iReader.read.Core.Class.Information;

public class InfoBar_Two extends AbsPainter_InfoBar {

	@Override
	public void drawToCanvas(Information mInfomation, Canvas canvas, AbsPainter painter,
			boolean isClearDraw) {
		// 从render中读取，保证和内容颜色一致
		mTextPaint.setColor(AbsPainter.mTextPaint.getColor());
		mBatteryPaint.setColor(AbsPainter.mTextPaint.getColor());
		if (painter.getInforBarTopH() > 0) {
			if (isClearDraw) {
				mTextPaint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.CLEAR));
				canvas.drawRect(
						new Rect(painter.getRenderLeft(), painter.getInforBarTop(), painter
								.getCanPaintWidth(), painter.getInforBarTop()
								+ painter.getInforBarTopH()), mTextPaint);
				// The first rectangle's right side is getCanPaintWidth used as an x coordinate;
				// the second spans getCanPaintWidth leftward from getRenderRight. For example,
				// left 40, right 1040 and width 1000 give x ranges 40 to 1000 and 40 to 1040.
				canvas.drawRect(
						new Rect(painter.getRenderRight()- painter.getCanPaintWidth(), painter.getInforBarTop(), painter
								.getRenderRight(), painter.getInforBarTop()
								+ painter.getInforBarTopH()), mTextPaint);
				mTextPaint.setXfermode(null);
			}
			canvas.save();
			canvas.translate(0, painter.getInforBarTop());
			// Book name (anchored left) and chapter name (anchored right) each receive the whole
			// getCanPaintWidth, unlike the halved width in InfoBar_One.
			mStringInfoDrawable.drawInfo(canvas, mTextPaint,
					painter.getRenderLeft(), painter.getCanPaintWidth(),
					painter.getInforBarTopH(), mInfomation.getBookNameStr(), Paint.Align.LEFT, Paint.Align.RIGHT);
			mStringInfoDrawable.drawInfo(canvas, mTextPaint,
					painter.getRenderRight(), painter.getCanPaintWidth(),
					painter.getInforBarTopH(), mInfomation.getChapNameStr(), Paint.Align.RIGHT, Paint.Align.RIGHT);
			canvas.restore();
		}
		if (painter.getInforBarBottomH() > 0) {
			if (isClearDraw) {
				mTextPaint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.CLEAR));
				canvas.drawRect(
						new Rect(painter.getRenderLeft(), painter
								.getInforBarBottom(), painter
								.getCanPaintWidth(), painter
								.getInforBarBottom()
								+ painter.getInforBarBottomH()), mTextPaint);
				canvas.drawRect(
						new Rect(painter.getRenderRight()- painter.getCanPaintWidth(), painter.getInforBarBottom(), painter
								.getRenderRight(), painter.getInforBarBottom()
								+ painter.getInforBarBottomH()), mTextPaint);
				// Dropping CLEAR before the text calls keeps the shared paint drawing text rather
				// than erasing it.
				mTextPaint.setXfermode(null);
			}
			canvas.save();
			canvas.translate(0, painter.getInforBarBottom());
			// Percentage text starts at getRenderLeft and is given a fixed 100 as its width
			// argument.
			mStringInfoDrawable.drawInfo(canvas, mTextPaint,
					painter.getRenderLeft(), 100, painter
							.getInforBarBottomH(),
					mInfomation.getPercentStr(), Paint.Align.LEFT, Paint.Align.CENTER);
			// Time is right-aligned and ends short of getRenderRight by getBatteryWidth, leaving
			// the rightmost slot for the battery icon drawn next.
			mStringInfoDrawable.drawInfo(canvas, mTextPaint, painter
							.getRenderRight()
							- mBatteryDrawable.getBatteryWidth(), 100, painter
							.getInforBarBottomH(), getTimeStringNow(), Paint.Align.RIGHT,
					Paint.Align.CENTER);
			mBatteryDrawable.drawBattery(canvas, mBatteryPaint, painter
							.getRenderRight(),
					painter.getInforBarBottomH(), mInfomation
							.getPowerPercent(), Paint.Align.RIGHT);
			canvas.restore();
		}
	}
}
