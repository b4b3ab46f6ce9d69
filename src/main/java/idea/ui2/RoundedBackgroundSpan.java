package idea.ui2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/** A badge over a few characters (e.g. "热门"): a rounded outline in one colour with the text in another. */
public class RoundedBackgroundSpan extends ReplacementSpan {
    private final int solidColor;
    private final int textColor;
    private final int radius;

    public RoundedBackgroundSpan(int solidColor, int textColor, int radius) {
        this.solidColor = solidColor;
        this.textColor = textColor;
        this.radius = radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(text, start, end)) + 4 * radius;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        paint.setColor(solidColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(new RectF(x, top, x + getSize(paint, text, start, end, null) - radius, bottom), radius, radius, paint);
        paint.setStyle(style);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + 1.5f * radius, y, paint);
        paint.setColor(color);
    }
}
