/*
 * Paints the reader's info bars onto a canvas in the body text color. Book and chapter names share
 * the top bar, while the bottom bar holds the reading percentage, the current time and a battery
 * icon. Each bar is drawn only when its height is positive, optionally after erasing its area,
 * inside a canvas translated to the bar's top.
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

public class InfoBar_One extends AbsPainter_InfoBar {

    @Override
    public void drawToCanvas(Information mInfomation, Canvas canvas, AbsPainter painter, boolean isClearDraw) {
        // 从render中读取，保证和内容颜色一致
        mTextPaint.setColor(AbsPainter.mTextPaint.getColor());
        // The battery icon also takes the body text color, so both paints are refreshed on every
        // call.
        mBatteryPaint.setColor(AbsPainter.mTextPaint.getColor());
        if (painter.getInforBarTopH() > 0) {
            if (isClearDraw) {
                // With CLEAR, the rectangle makes the bar's pixels fully transparent instead of
                // filling them, wiping old text before new text is drawn.
                mTextPaint.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.CLEAR));
                canvas.drawRect(
                        new Rect(painter.getRenderLeft(), painter.getInforBarTop(), painter
                                .getRenderRight(), painter.getInforBarTop()
                                + painter.getInforBarTopH()), mTextPaint);
                // The mode must be removed here because the same paint draws the text below; if it
                // stayed set, the text would erase pixels instead of painting them.
                mTextPaint.setXfermode(null);
            }
            canvas.save();
            canvas.translate(0, painter.getInforBarTop());
            // Book name and chapter name each get half the paintable width as their width
            // argument, e.g. 500 each when getCanPaintWidth is 1000. The chapter name is anchored
            // at getRenderRight with right alignment.
            mStringInfoDrawable.drawInfo(canvas, mTextPaint,
                    painter.getRenderLeft(), painter.getCanPaintWidth() / 2,
                    painter.getInforBarTopH(), mInfomation.getBookNameStr(), Paint.Align.LEFT, Paint.Align.RIGHT);
            mStringInfoDrawable.drawInfo(canvas, mTextPaint,
                    painter.getRenderRight(), painter.getCanPaintWidth() / 2,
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
                                .getRenderRight(), painter
                                .getInforBarBottom()
                                + painter.getInforBarBottomH()), mTextPaint);
                mTextPaint.setXfermode(null);
            }
            canvas.save();
            canvas.translate(0, painter.getInforBarBottom());
            mStringInfoDrawable.drawInfo(canvas, mTextPaint,
                    painter.getRenderLeft(), 100, painter
                            .getInforBarBottomH(),
                    mInfomation.getPercentStr(), Paint.Align.LEFT, Paint.Align.CENTER);
            // The time string ends at the right edge minus the battery width, so the battery drawn
            // next at getRenderRight sits to its right without overlap.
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
