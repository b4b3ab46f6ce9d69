/*
 * Draws a preview cell for a reading theme. It fills the canvas clip with the theme's background
 * image or color, then writes the theme name centered, in the theme's own font and color. The
 * paint and the vertical offset are set up once in the constructor, so draw only fetches the
 * bitmap and paints.
 */
package com.torbedor.iReader.ui.extension.view.dialog.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.BitmapMgr;
import com.torbedor.iReader.app.FontMgr;
import com.torbedor.iReader.read.Config.Config_Read_Theme;
import com.torbedor.iReader.tools.Util;

public class Drawable_Theme extends AbsDrawAble
{

	private Config_Read_Theme mTheme;
	private Paint mPaint;
	private float mFixH;
	private float mWidth;

	public Drawable_Theme(Config_Read_Theme theme, int width)
	{
		mTheme = theme;

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mTheme.fontColor);
		mPaint.setTextSize(Util.inToPixel(APP.getAppContext(), 0.07f));

		
		Typeface typeface = FontMgr.getInstance().getTypeface(mTheme.fontFamily);
		mPaint.setTypeface(typeface);
		mPaint.setTextAlign(Paint.Align.CENTER);

		Paint.FontMetricsInt millis = mPaint.getFontMetricsInt();
		// Uses the same baseline offset as Drawable_Style; for a non-negative glyph height,
		// dividing by 2 gives the same result as shifting right by 1.
		mFixH = ((millis.bottom - millis.top) / 2) - millis.bottom;
		mWidth = width;
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (mTheme.usBgImg)
		{
			Bitmap theBgBitmap = BitmapMgr.getInstance().getBitmap(
					mTheme.bgImgPath, null);
			// If the image flag is set but no bitmap is returned, the background color is used, so
			// the cell is always filled.
			if (theBgBitmap != null)
			{

				Rect theClipBounds = canvas.getClipBounds();
				// The whole bitmap is the source, stretched to the clip bounds whatever its aspect
				// ratio.
				Rect theSr = new Rect(0, 0, theBgBitmap.getWidth(),
						theBgBitmap.getHeight());
				canvas.drawBitmap(theBgBitmap, theSr, theClipBounds, null);
			} else
			{
				canvas.drawColor(mTheme.bgColor);
			}
		} else
		{
			canvas.drawColor(mTheme.bgColor);

		}
		
		
		canvas.drawText(mTheme.mThemeName, mWidth / 2,
				((canvas.getClipBounds().bottom) / 2) + mFixH, mPaint);
	}

}
