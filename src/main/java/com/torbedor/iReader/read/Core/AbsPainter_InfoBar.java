/*
 * Base of the info bars above and below the page text: the paints, a text cell drawer, the
 * battery icon and the clock string they draw.
 */
package com.torbedor.iReader.read.Core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.torbedor.iReader.read.Core.Class.Information;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class AbsPainter_InfoBar {

	protected Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint mBatteryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected StringInfo mStringInfoDrawable = new StringInfo();
	protected Battery mBatteryDrawable = new Battery();

	/** isClearDraw: the bars' areas are cleared before drawing. */
	public abstract void drawToCanvas(Information info, Canvas canvas, AbsPainter painter, boolean isClearDraw);

	protected String getTimeStringNow() {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
	}

	/** Draws one line of text in a cell of a bar. */
	public static class StringInfo {
		/**
		 * x is the cell's left, right or centre edge as align says, width the most the text may
		 * take (it is cut with an ellipsis), height the bar's height; vAlign CENTER centres the
		 * text in it, else it sits on the bar's bottom.
		 */
		public void drawInfo(Canvas canvas, Paint paint, int x, int width, int height, String text, Paint.Align align,
				Paint.Align vAlign) {
			if (TextUtils.isEmpty(text)) {
				return;
			}
			Paint.FontMetrics fm = paint.getFontMetrics();
			float y = vAlign == Paint.Align.CENTER ? (height - fm.ascent - fm.descent) / 2 : height - fm.descent;
			int end = paint.breakText(text, true, width, null);
			String shown = end < text.length() ? text.substring(0, Math.max(0, end - 1)) + "…" : text;
			paint.setTextAlign(align);
			canvas.drawText(shown, x, y, paint);
			paint.setTextAlign(Paint.Align.LEFT);
		}
	}

	/** A battery outline, filled by the charge, drawn in the bar. */
	public static class Battery {
		private static final int WIDTH = 36, HEIGHT = 16, TIP = 3;

		public int getBatteryWidth() {
			return WIDTH + TIP;
		}

		/** percent: the charge from 0 to 1; x is the icon's right edge when align is RIGHT, else its left. */
		public void drawBattery(Canvas canvas, Paint paint, int x, int height, float percent, Paint.Align align) {
			float left = align == Paint.Align.RIGHT ? x - getBatteryWidth() : x;
			float top = (height - HEIGHT) / 2f;
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(left, top, left + WIDTH, top + HEIGHT, paint);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(left + WIDTH, top + HEIGHT / 3f, left + WIDTH + TIP, top + HEIGHT * 2 / 3f, paint);
			float charge = Math.max(0, Math.min(1, percent));
			canvas.drawRect(left + 2, top + 2, left + 2 + (WIDTH - 4) * charge, top + HEIGHT - 2, paint);
		}
	}
}
