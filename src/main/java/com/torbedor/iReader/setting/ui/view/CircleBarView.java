/*
 * Draws a gauge arc whose shape comes from a chord width and arch height read from XML attributes,
 * and animates a gradient-filled progress arc over it. onMeasure turns width and height into a
 * radius, start angle, total sweep and square bounds. onDraw paints two track layers and the
 * progress arc from those fields. SweepAnimation updates progressSweep each frame from targetValue
 * and maxValue, so drawing depends on onMeasure having run first.
 */
package com.torbedor.iReader.setting.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

public class CircleBarView extends View {
    public SweepAnimation sweepAnimation;

    public float targetValue; // 执行动画的目标值
    public float maxValue; // 圆环代表的最大值

    // 圆环参数
    public Paint trackPaint, innerPaint; // 圆环底色与内层颜色
    public RectF arcBounds;    // 圆环轨迹所在的正切矩形
    public int startAngle;
    public float totalSweep;    // 整个圆环的角度
    public float progressSweep;    // 圆环当前进度的结束角度

    public Paint progressPaint;
    public SweepGradient sweepGradient;
    public int[] gradientColors;

    public float measureWidth, measureHeight;   // 圆弧的宽度和高度
    public float strokeWidth;    // 轨道宽度
    public int trackColor;

    public CircleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleBarView);
        // Attributes are fetched by index into the CircleBarView styleable; the end color falls
        // back to the center color, not to a fixed value.
        int start_color = a.getColor(8, Color.parseColor("#00DDFF"));
        int center_color = a.getColor(9, Color.parseColor("#00AAFF"));
        int end_color = a.getColor(10, center_color);
        // The start color appears twice so that, with the stops set in onDraw, the gradient holds
        // it flat for the first stretch before blending.
        gradientColors = new int[]{start_color, start_color, center_color, end_color};

        trackColor = a.getColor(5, Color.parseColor("#BEEDFD"));

        measureWidth = a.getDimension(7, Util.dipToPixel2(context, 196));
        measureHeight = a.getDimension(6, Util.dipToPixel2(context, 98));
        strokeWidth = a.getDimension(4, Util.dipToPixel2(context, 20));

        maxValue = a.getInt(11, 100);

        a.recycle();

        int shadow = Util.dipToPixel2(context, 2);

        sweepAnimation = new SweepAnimation();

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#F1FDFE"));
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        innerPaint = new Paint();
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setColor(trackColor);
        // The inner stroke is 2dp narrower and is drawn over trackPaint, so a thin trackPaint rim
        // stays visible on each edge.
        innerPaint.setStrokeWidth(strokeWidth - shadow);
        innerPaint.setAntiAlias(true);
        innerPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth - shadow);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        arcBounds = new RectF();
    }

    /**
     * 设置动画和目标数值
     *
     * @param targetValue 目标数值
     * @param timeMills   动画时长（毫秒）
     */
    public void animateTo(float targetValue, int timeMills) {
        sweepAnimation.setDuration(timeMills);
        startAnimation(sweepAnimation);
        // applyTransformation reads targetValue on every frame, so the new target drives the whole
        // animation.
        this.targetValue = targetValue;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(arcBounds, startAngle, totalSweep, false, trackPaint);
        canvas.drawArc(arcBounds, startAngle, totalSweep, false, innerPaint);

        // Built on the first draw because it needs the arc center that onMeasure sets; if the
        // bounds change later, the gradient keeps the old center.
        if (sweepGradient == null) { // new SweepGradient消耗性能，只创建一次
            int SWEEP_INIT_ANGLE = 30; // 渐变角度比圆环起始角度低了30°
            int calY = startAngle - SWEEP_INIT_ANGLE;
            // The 0.083 stop is about 30 of 360 degrees, so after the rotation below, start_color
            // fills everything up to startAngle and then blends to the center and end colors.
            sweepGradient = new SweepGradient(this.arcBounds.centerX(), this.arcBounds.centerY(), gradientColors, new float[]{0, 0.083f, 0.65f, 1.0f});
            Matrix gradientMatrix = new Matrix();
            gradientMatrix.setRotate(calY, this.arcBounds.centerX(), this.arcBounds.centerY());
            sweepGradient.setLocalMatrix(gradientMatrix);
            progressPaint.setShader(sweepGradient);
        }

        canvas.drawArc(arcBounds, startAngle, progressSweep, false, progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float DELTA_Z = measureWidth;
        float DELTA_H = measureHeight;
        // 由弦长和拱高求圆弧半径
        float R = (DELTA_Z * DELTA_Z - 4 * DELTA_H * DELTA_H) / (8 * DELTA_H) + DELTA_H;
        // Half the arc angle; with the defaults, asin(98 / 98) gives 90.
        int sweep = (int) Math.toDegrees(Math.asin(DELTA_Z / 2 / R));
        // 270 minus the half angle centers the arc on the top (270°); the defaults give a start of
        // 180 and a totalSweep of 180.
        startAngle = 90 - sweep + 180;
        totalSweep = sweep * 2;
        // The stroke width is added so half a stroke fits on each side; + 0.5f rounds to the
        // nearest pixel.
        int calW = (int) (measureWidth + strokeWidth + 0.5f);
        int calH = (int) (measureHeight + strokeWidth + 0.5f);

        setMeasuredDimension(calW, calH);

        if (Math.min(calW, calH) >= strokeWidth * 2) {
            // Offset by half the stroke so the stroke's outer edge stays inside the view; the
            // square spans the whole circle even though only the top arc is drawn.
            this.arcBounds.set(strokeWidth / 2, strokeWidth / 2, 2 * R + strokeWidth / 2, 2 * R + strokeWidth / 2);
        }
    }

    public class SweepAnimation extends Animation {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);

            // Scales the full arc by the fraction of maxValue; a target of 50 out of 100 with a
            // sweep of 180 ends at 90 degrees.
            progressSweep = interpolatedTime * totalSweep * targetValue / maxValue;
            postInvalidate();
        }
    }
}
