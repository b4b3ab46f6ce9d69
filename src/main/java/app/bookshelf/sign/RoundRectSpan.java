/*
 * Draws a run of text inside a filled rounded box, sizing the box in getSize and painting it in
 * draw. getSize stores textWidth, which includes the measured text plus paddingStart, gapAfter,
 * boxLeft and boxRight, and draw reads that value back to place the box's right edge. For example,
 * with 40px of text and 6px, 6px, 4px, 4px of spacing, the span is 60px wide, the box spans x+4 to
 * x+56, and the text starts at x+10.
 */
package app.bookshelf.sign;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class RoundRectSpan extends ReplacementSpan {

    @ColorInt
    public int textColor;
    @Nullable
    public Typeface typeface;
    @ColorInt
    public int backgroundColor;
    public float textWidth;
    public float textSize = Util.sp2px(APP.getAppContext(), 14);
    public int paddingStart = Util.dipToPixel2(3);
    public int boxTop = Util.dipToPixel2(2);
    public int gapAfter = Util.dipToPixel2(3);
    public int boxBottom = Util.dipToPixel2(2);
    public int boxLeft = Util.dipToPixel2(2);
    public int boxRight = Util.dipToPixel2(2);
    public int radius = Util.dipToPixel2(2);

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        // The metrics are read before textSize changes, so the box height follows the surrounding
        // text, extended by boxTop above and boxBottom below.
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);

        RectF rect = new RectF();
        rect.left = boxLeft + x;
        rect.top = fm.top + y - boxTop;
        rect.right = x + textWidth - boxRight;
        rect.bottom = fm.bottom + y + boxBottom;
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setColor(textColor);
        paint.setTextSize(textSize);
        if (typeface != null) paint.setTypeface(typeface);
        canvas.drawText(text, start, end, rect.left + paddingStart, y, paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text,
                       int start, int end,
                       @Nullable Paint.FontMetricsInt fm) {
        paint.setTextSize(textSize);
        if (typeface != null) paint.setTypeface(typeface);
        // gapAfter widens the box to the right of the text, while boxLeft and boxRight stay
        // outside the box as margins.
        textWidth = paint.measureText(text, start, end) + paddingStart + gapAfter + boxLeft + boxRight;
        return (int) textWidth;
    }
}
