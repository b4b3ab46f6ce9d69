/*
 * Drawing helpers.
 */
package com.torbedor.iReader.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;

public final class UiUtil {
	/**
	 * Draws text on one line inside rect, placed by gravity (left, right or centred horizontally;
	 * top, bottom or centred vertically), inset by padding on each side (negative pushes outward).
	 */
	public static void drawTextLine(Canvas canvas, String text, RectF rect, int gravity, Paint paint, float padding) {
		if (text == null) {
			return;
		}
		float width = paint.measureText(text);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float height = fm.descent - fm.ascent;
		float x;
		int h = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		if (h == Gravity.LEFT) {
			x = rect.left + padding;
		} else if (h == Gravity.RIGHT) {
			x = rect.right - padding - width;
		} else {
			x = rect.centerX() - width / 2;
		}
		float top;
		int v = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		if (v == Gravity.TOP) {
			top = rect.top + padding;
		} else if (v == Gravity.BOTTOM) {
			top = rect.bottom - padding - height;
		} else {
			top = rect.centerY() - height / 2;
		}
		canvas.drawText(text, x, top - fm.ascent, paint);
	}
}
