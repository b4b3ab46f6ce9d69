/*
 * Draws a 24-hour experience chart: a time axis labelled every six hours, dashed grid lines, and a
 * faint filled area whose top follows each hour's share of the day's total. The geometry comes
 * from the first constructor. It must run its setup steps in order: store geometry, convert dp
 * sizes, compute the hourly y values, then create the paints. onDraw only reads these precomputed
 * values and rebuilds the path each time.
 */
package com.torbedor.iReader.account.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.account.HourlyExperience;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class ExperienceCurveView extends View {

    private int width;
    private int height;
    private float stepX;
    private float stepY;
    private int originX;
    private int originY;
    private int rightX;
    private int topY;

    private int xLabelOffsetShort;
    private int xLabelOffsetMid;
    private int xLabelOffsetSmall;
    private int xLabelOffsetLong;
    private int labelBaselineOffset;

    private float totalValue;
    /**
     * Screen y for each hour from 0 to 23. It stays all zero when no list is given.
     */
    private float[] pointYs = new float[24];
    private String[] timeLabels = {"0:00", "6:00", "12:00", "18:00", "24:00"};
    /**
     * maxStepY is a 40dp downward shift added to every point. baseY is the height minus 120dp and
     * scales each hour's share.
     */
    private int maxStepY;
    private int baseY;
    private int curveStartX;
    private int bottomY;
    private ArrayList<HourlyExperience> points;

    private Paint fillPaint;
    private Paint axisPaint;
    private Paint gridPaint;
    private Paint textPaint;
    private DashPathEffect dashEffect;
    private Path curvePath;

    public ExperienceCurveView(Context context, int width, int height, float stepX, float stepY, int originX,
            int originY, int rightX, int topY, ArrayList<HourlyExperience> points) {
        super(context);
        // Order matters: computeCurve reads baseY and maxStepY from initDimensions and bottomY
        // from initGeometry. Run any earlier, it would use zeros for those values.
        this.initGeometry(width, height, stepX, stepY, originX, originY, rightX, topY, points);
        this.initDimensions(context);
        this.computeCurve(points);
        this.initPaints(context);
    }

    public ExperienceCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExperienceCurveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initGeometry(int width, int height, float stepX, float stepY, int originX, int originY, int rightX,
            int topY, ArrayList<HourlyExperience> points) {
        this.width = width;
        this.height = height;
        this.stepX = stepX;
        this.stepY = stepY;
        this.originX = originX;
        this.originY = originY;
        this.rightX = rightX;
        this.topY = topY;
        this.curveStartX = originX;
        this.bottomY = originY;
        this.points = points;
    }

    /**
     * The list must hold at least 24 entries, because the second loop reads indices 0 to 23
     * whatever the list size. The total is summed over every entry, using the list that
     * initGeometry stored.
     */
    private void computeCurve(ArrayList<HourlyExperience> list) {
        int i;
        if(list != null) {
            for(i = 0; i < list.size(); ++i) {
                this.totalValue += ExperienceMath.toValue(this.points.get(i).experience);
            }

            // y of each hour's point, scaled by its share of the total and kept above the x axis
            for(i = 0; i < 24; ++i) {
                float[] ys = this.pointYs;
                float base = this.baseY;
                float scale = this.baseY;
                float ratio = ExperienceMath.ratio(ExperienceMath.toValue(this.points.get(i).experience), this.totalValue);
                // Example: if ratio returns 0.25 with baseY 400 and maxStepY 80, y = 400 - 100 +
                // 80 = 380. It is then clamped to bottomY if larger.
                ys[i] = base - scale * ratio;
                ys = this.pointYs;
                ys[i] += this.maxStepY;
                // Clamps at the x axis so that no point falls below it.
                if(this.pointYs[i] > this.bottomY) {
                    this.pointYs[i] = this.bottomY;
                }
            }
        }
    }

    private void initDimensions(Context context) {
        this.xLabelOffsetMid = Util.dipToPixel(context, 20.0f);
        this.xLabelOffsetShort = Util.dipToPixel(context, 8.0f);
        this.xLabelOffsetLong = Util.dipToPixel(context, 29.0f);
        this.xLabelOffsetSmall = Util.dipToPixel(context, 12.0f);
        this.labelBaselineOffset = Util.dipToPixel(context, 20.0f);
        this.maxStepY = Util.dipToPixel(context, 40.0f);
        this.baseY = this.height - Util.dipToPixel(context, 120.0f);
    }

    private void initPaints(Context context) {
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(Color.parseColor("#f6debc"));
        // An alpha of 10 out of 255 keeps the filled area very faint.
        this.fillPaint.setAlpha(10);

        this.gridPaint = new Paint();
        this.gridPaint.setStrokeWidth(1f);
        // Draws the grid lines as 3px dashes with 3px gaps.
        this.dashEffect = new DashPathEffect(new float[]{3, 3, 3, 3}, 3);
        this.gridPaint.setColor(Color.parseColor("#f6bb6d"));
        this.gridPaint.setPathEffect(this.dashEffect);

        this.axisPaint = new Paint();
        this.axisPaint.setColor(Color.parseColor("#f6bb6d"));
        this.axisPaint.setStrokeWidth(1f);

        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(Color.BLACK);
        float textSize = Util.sp2px(context, 14f);
        this.textPaint.setTextSize(textSize);
        this.curvePath = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(((float)this.originX), ((float)this.originY), ((float)this.rightX), ((float)this.originY),
                this.axisPaint);
        int i;
        // Draws three solid vertical lines, one at each inner six-hour step along the axis.
        for(i = 1; i <= 3; ++i) {
            canvas.drawLine(this.originX + this.stepX * i, ((float)this.originY), this.originX +
                    this.stepX * i, ((float)this.topY), this.axisPaint);
        }

        // Each label is shifted left by an offset sized to its text length so it sits roughly
        // centred on its tick. The baseline is 20dp below the axis.
        canvas.drawText(this.timeLabels[0], this.originX - this.xLabelOffsetShort, this.originY +
                this.labelBaselineOffset, this.textPaint);
        canvas.drawText(this.timeLabels[1], this.originX - this.xLabelOffsetSmall + this.stepX, this.originY +
                this.labelBaselineOffset, this.textPaint);
        for(i = 2; i < 4; ++i) {
            canvas.drawText(this.timeLabels[i], this.originX -
                    this.xLabelOffsetMid + this.stepX * i, this.originY +
                    this.labelBaselineOffset, this.textPaint);
        }

        canvas.drawText(this.timeLabels[4], this.originX - this.xLabelOffsetLong + this.stepX * 4f, this.originY +
                this.labelBaselineOffset, this.textPaint);
        // Draws five dashed horizontal lines, one every stepY above the axis.
        for(i = 1; i <= 5; ++i) {
            canvas.drawLine(((float)this.originX), this.originY - this.stepY * i, ((float)this.rightX), this.originY -
                    this.stepY * i, this.gridPaint);
        }

        // Resets the path so it does not keep segments from earlier draws.
        this.curvePath.reset();
        this.curvePath.moveTo(((float)this.originX), ((float)this.originY));
        this.curvePath.lineTo(((float)this.originX), this.pointYs[0]);
        for(i = 1; i < 24; ++i) {
            // One stepX spans six hours, so hour i sits at stepX*i/6. For example, hour 12 lands
            // two steps along, under the 12:00 label.
            this.curvePath.lineTo(this.curveStartX + this.stepX * i / 6f, this.pointYs[i]);
        }

        // Ends at the right edge at hour 0's height so the day wraps back to its start, then drops
        // to the axis to close the filled region.
        this.curvePath.lineTo(((float)this.rightX), this.pointYs[0]);
        this.curvePath.lineTo(((float)this.rightX), ((float)this.originY));
        this.curvePath.close();
        canvas.drawPath(this.curvePath, this.fillPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the size passed to the constructor and ignores the parent's measure specs.
        this.setMeasuredDimension(this.width, this.height);
    }
}
