/*
 * Draws two dashed circles for one preference category. init picks a category colour and reads the
 * circle centres from PrefResources, and onDraw strokes a start circle and an end circle at those
 * centres. The view always measures itself as a fixed EXPAND_SIZE square and ignores the parent's
 * specs.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import selectbook.LayoutConstants;
import selectbook.PrefResources;

public class CirqueView extends View {
    public Paint paint;
    public int category;
    public float startRadius = LayoutConstants.START_CIRCLE_RADIUS;
    public float endRadius = LayoutConstants.END_CIRCLE_RADIUS;
    public int[] positions;

    /**
     * Field initializers have already run, so category is set before init reads it for the colour
     * and positions; the attribute constructors leave category at 0 when init runs.
     */
    public CirqueView(Context context, int category) {
        super(context);
        this.category = category;
        init();
    }

    public CirqueView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CirqueView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int len = Util.dipToPixel2(5);
        // Dash and gap are both 5dp, so the stroke is an even on/off pattern, shifted by a phase
        // of 1.
        DashPathEffect effect = new DashPathEffect(new float[] {len,len,
                len,len}, 1);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Util.dipToPixel2(1));
        // The colour resource is chosen by category, so it must be set before init runs, as the
        // first constructor does.
        paint.setColor(APP.getResources().getColor(PrefResources.getCircleColor(category)));
        paint.setPathEffect(effect);

        // {endX, endY, startX, startY}
        positions = PrefResources.getCirclePositions(category);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawCircle(positions[2], positions[3], startRadius, paint);
        canvas.drawCircle(positions[0], positions[1], endRadius, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(LayoutConstants.EXPAND_SIZE, LayoutConstants.EXPAND_SIZE);
    }
}
