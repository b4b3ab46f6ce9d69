/*
 * Draws a dashed vertical line down the view's left edge, with dashes as long as the height taken
 * in the last measure pass.
 */
package com.torbedor.iReader.sign;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.tools.Util;

/**
 * 竖虚线
 */
public class VerticalLine extends View {

    public Paint linePaint;
    public int lineHeight;
    public int gapSize;
    public int lineInset;
    public int dashSize;

    public VerticalLine(Context context) {
        super(context);
        init(context);
    }

    public VerticalLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#1A222222"));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(Util.dipToPixel2(1));
        gapSize = Util.dipToPixel2(2);
        lineInset = Util.dipToPixel2(1);
        dashSize = Util.dipToPixel2(2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Dashes of dashSize start every dashSize + gapSize pixels from the top, both 2 dp.
        // Example: with a 3-pixel dash, a 3-pixel gap and a 10-pixel height, dashes start at 0 and
        // 6, and the last may run past the bottom.
        for (int i = 0; i < lineHeight; i += dashSize + gapSize) {
            canvas.drawLine(0, i, 0, i + dashSize, linePaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Takes the height from the spec's size, which onDraw uses as the line length.
        lineHeight = MeasureSpec.getSize(heightMeasureSpec);
    }
}
