/*
 * Draws a looping loading animation of two filled circles that move toward and past each other
 * across a fixed strip of 40 by 9 dp. Each draw paints the circles and schedules frameRunnable
 * after frameDelay milliseconds. frameRunnable moves the left circle by elapsed time times speed,
 * reflects it at either end, mirrors the right circle and calls invalidateSelf, which leads to the
 * next draw. The loop therefore runs only while the host keeps redrawing the drawable.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class LoadingDrawable extends Drawable {
    public Paint paint;
    public int   primaryColor;
    public int   secondaryColor;
    public float radius;
    public float centerY;
    public float totalWidth;
    public float height;
    public float leftX;
    public float speed;
    public float rightX;
    /**
     * Flips at each end and decides which circle is painted last, and so on top, where the two
     * overlap.
     */
    public boolean forward = true;

    public Handler handler;
    public long frameDelay=20;

    public long   lastDrawTime;
    public Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            long dt = SystemClock.elapsedRealtime() - lastDrawTime;
            LOG.I("LoadingDrawable", "dt:" + dt);
            // Movement is based on elapsed time, not on the frame count. For example, 25 ms at
            // 0.124 px/ms moves the circle by 3.1 px.
            leftX+=dt*speed;
            // Reflects an overshoot back into range. With radius 9, a leftX of 7 becomes 11, and
            // speed changes sign.
            if (leftX <= radius) {
                forward = true;
                speed = -speed;
                leftX = radius+(radius-leftX);
            }else if(leftX >= totalWidth - radius){
                forward = false;
                speed = -speed;
                leftX = totalWidth-radius-(leftX-(totalWidth-radius));
            }

            // The right circle always mirrors the left one about the strip's centre, so the two
            // cross in the middle.
            rightX = totalWidth-leftX;
            invalidateSelf();
        }
    };

    public LoadingDrawable() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        totalWidth = Util.dipToPixel2(APP.getAppContext(),40);
        height = Util.dipToPixel2(APP.getAppContext(),9);
        primaryColor = Color.parseColor("#eab16e");
        secondaryColor=Color.parseColor("#eb746e");
        setBounds(0, 0, (int) totalWidth, (int) height);
        radius = height / 2;
        // The travel range is totalWidth - height (both ends minus one radius each), so this speed
        // makes one sweep take 500 ms. For example, 80 px by 18 px gives 0.124 px/ms over 62 px.
        speed = (totalWidth - height) * 2 / 1000;// 每毫秒的移动距离
        leftX=radius;
        rightX = totalWidth-radius;
        centerY = height/2;
        // A Handler created with no arguments binds to the constructing thread's Looper, so this
        // constructor must run on a thread that has one, such as the main thread.
        handler = new Handler();
    }

    @Override
    public void draw(Canvas canvas) {
        if (forward) {
            paint.setColor(primaryColor);
            canvas.drawCircle(leftX, centerY, radius, paint);
            paint.setColor(secondaryColor);
            canvas.drawCircle(rightX, centerY, radius, paint);
        } else {
            paint.setColor(secondaryColor);
            canvas.drawCircle(rightX, centerY, radius, paint);
            paint.setColor(primaryColor);
            canvas.drawCircle(leftX, centerY, radius, paint);
        }

        lastDrawTime = SystemClock.elapsedRealtime();
        // Clears any frame still pending so that frequent redraws do not queue several runnables
        // and speed up the motion.
        handler.removeCallbacks(frameRunnable);
        handler.postDelayed(frameRunnable, frameDelay);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
