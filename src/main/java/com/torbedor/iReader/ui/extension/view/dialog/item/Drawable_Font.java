/*
 * Draws a font name in its own typeface, centered across a given width and vertically within the
 * clip bounds. A name wider than that width is cut and ended with "..". The text color follows the
 * selection state and is looked up through the theme on every draw.
 */
package com.torbedor.iReader.ui.extension.view.dialog.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.FontMgr;
import com.torbedor.iReader.theme.Theme;
import com.torbedor.iReader.tools.LOG;

/** 字体名字的样式 */
public class Drawable_Font extends AbsDrawAble
{
	private String mFontFamily;
	private Paint mPaint;
	/**
	 * The offset from the vertical center to the baseline that centers the glyph box.
	 */
	private float mFixH;
	private float mWidth;

	public Drawable_Font(String aFontFamily, int aSelectedColor, int aWidth)
	{
		mFontFamily  = aFontFamily;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		Typeface tf = FontMgr.getInstance().getTypeface(mFontFamily);
		mPaint.setTypeface(tf);
		mPaint.setTextSize(APP.getAppContext().getResources().getDimension(R.dimen.pop__font_size__small));
		
		Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
		// For example, top -30 and bottom 8 give 38 / 2 - 8 = 11, so the baseline sits 11 pixels
		// below the center.
		mFixH  = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;// 高度微调

		mSelectFontColor = aSelectedColor;
		mWidth = aWidth;
		float[] f = new float[aFontFamily.length()];
		mPaint.getTextWidths(aFontFamily, f);
		int length = (int) mPaint.measureText(aFontFamily);
		// Sums glyph widths until they reach the width minus that of "..". For example, width 50,
		// ".." 8 and 10-pixel glyphs: the sum reaches 42 at i = 4, so end = 4 and the first four
		// characters are kept plus "..".
		if (length > aWidth)// 宽度不够,截取
		{
			length = 0;
			int end = aWidth - (int) mPaint.measureText("..");
			int i;
			for (i = 0; i < f.length; i++)
			{
				length += f[i];
				if (length >= end)
				{
					break;
				}
			}
			end = i;
			// An end of zero means the first glyph already fills the space, so only ".." is shown.
			mFontFamily = end < 0 ? ".." : aFontFamily.substring(0, end) + "..";
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		// The color is resolved at each draw, so theme changes show on the next redraw.
		if (mIsSelected)
		{
			mPaint.setColor(Theme.getThemeColor(mSelectFontColor));
		}
		else
		{
			mPaint.setColor(Theme.getThemeColor(R.color.menu__color__content));
		}
		
		LOG.E("LOG",String.format("bound:[%d,%d]", canvas.getClipBounds().left, canvas.getClipBounds().right));
		// Center alignment puts the text's midpoint at half the given width. The baseline is half
		// the clip bottom plus mFixH.
		canvas.drawText(mFontFamily, mWidth/2f, canvas.getClipBounds().bottom / 2 + mFixH, mPaint);
	}
}
