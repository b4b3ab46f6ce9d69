/*
 * Draws an endless loading spinner. SpinAnimation does not transform the view. Instead it writes
 * its interpolated time, from 0 to 1, into progress and asks for a redraw. onDraw rotates the
 * canvas by that fraction of a turn and draws an arc that grows for the first half of the cycle
 * and shrinks for the second. Call restartAnimation to run it from the beginning.
 */
package app.ui.widget2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.torbedor.iReader.tools.Util;

public class LoadingView extends View {

    private Paint paint;
    //动画对象
    private SpinAnimation animation = new SpinAnimation();
    //动画进度, 0~1
    private float progress;
    //圆弧宽度
    private int strokeWidth = Util.dipToPixel(getContext(), 3);
    //圆弧放置区域
    private RectF arcBounds;

    public LoadingView(Context context) {
        super(context);
        paint = new Paint();
        // Semi-transparent white, drawn as an outline with the stroke width set above.
        paint.setColor(0xaaffffff);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public Animation getSpinAnimation() {
        return animation;
    }

    /**
     * The animation is cleared first, so it starts again from zero.
     */
    public void restartAnimation() {
        clearAnimation();
        startAnimation(animation);
    }

    @Override
    public void onDraw(Canvas canvas) {
        //旋转画布
        canvas.rotate(360*progress, getWidth()/2, getHeight()/2);

        //前半周期圆弧逐渐伸长，后半周期圆弧逐渐收缩
        if (progress<0.5) {
            // Example: at progress 0.25 the arc sweeps 150 degrees from 0, and at 0.5 it reaches
            // 300 degrees.
            canvas.drawArc(arcBounds, 360, 600*progress, false, paint);
        }
        else {
            // Example: at progress 0.75 the arc spans 150 to 300 degrees, and at 1 its length is
            // zero. At 0.5 both branches draw the same 0 to 300 degree arc, so there is no jump.
            canvas.drawArc(arcBounds, 300, -600*(1-progress), false, paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by the stroke width on every side, so the thick stroke is not clipped at the view
        // edges.
        arcBounds = new RectF(strokeWidth, strokeWidth, getWidth()-strokeWidth, getHeight()-strokeWidth);
    }

    public class SpinAnimation extends Animation {
        //应用变化到画布
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Progress is written before invalidate, so the next onDraw uses the new value.
            LoadingView.this.progress = interpolatedTime;
            LoadingView.this.invalidate();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // These settings are applied in initialize, so they replace any repeat or duration
            // values set on the animation beforehand.
            setFillAfter(true);
            setRepeatMode(Animation.RESTART);
            setRepeatCount(Animation.INFINITE);
            setDuration(1500);
        }
    }

}
