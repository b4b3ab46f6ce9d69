/*
 * Draws a text label centered in its cell, with the color looked up through Theme on each draw:
 * the color id passed in when mIsSelected is set, the menu content color otherwise.
 */
package com.torbedor.iReader.ui.extension.view.dialog.item;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.Theme;

public class Drawable_Style extends AbsDrawAble
{
	private String mShowName;
	private Paint mPaint;
	private float mFixH;
	private float mWidth;

	public Drawable_Style(String showName, int color , int width)
	{
		mShowName = showName;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(APP
				.getAppContext()
				.getResources()
				.getDimension(R.dimen.pop__font_size__small));
		Paint.FontMetricsInt millis = mPaint.getFontMetricsInt();
		// Offset from the vertical center to the baseline: with top -30 and bottom 8, (38 >> 1) -
		// 8 = 11, so a baseline at height/2 + 11 centers the glyph box.
		mFixH = ((millis.bottom - millis.top) >> 1) - millis.bottom;
		mSelectFontColor = color;
		mWidth = width;
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (mIsSelected)
		{
			mPaint.setColor(Theme.getThemeColor(mSelectFontColor));
		} else
		{
			mPaint.setColor(Theme
					.getThemeColor(R.color.menu__color__content));
		}

		// With CENTER alignment, x at half the given width centers the text horizontally.
		float m = mWidth / 2;

		int height = canvas.getClipBounds().bottom;
		canvas.drawText(mShowName, m,
				(height >> 1) + mFixH, mPaint);

	}
}
