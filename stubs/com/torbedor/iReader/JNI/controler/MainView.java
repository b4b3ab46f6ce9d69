// Stand-in for the native core's page surface: draws the current page's text of its LayoutCore
// line by line, the time and battery level in the footer, and passes taps, long presses and flings to it.
package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

public class MainView extends View {
    private final LayoutCore layoutCore;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected MyGestureDetector mGestureDetector;

    public MainView(Context context, LayoutCore layoutCore) {
        super(context);
        this.layoutCore = layoutCore;
        mGestureDetector = new MyGestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return MainView.this.layoutCore.onSingleTap((int) e.getX(), (int) e.getY());
            }

            @Override
            public void onLongPress(MotionEvent e) {
                MainView.this.layoutCore.onLongPress((int) e.getX(), (int) e.getY());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                return e1 != null && MainView.this.layoutCore.onFliping((int) e1.getX(), (int) e1.getY(),
                        (int) e2.getX(), (int) e2.getY(), vx, vy);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutCore.onSurfaceChange(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** Lines of as many characters as LayoutCore fits in a line, in its font size, colours and margins. */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(layoutCore.bgColor);
        paint.setColor(layoutCore.fontColor);
        paint.setTextSize(layoutCore.getFontSize());
        int perLine = Math.max(1, (getWidth() - 2 * layoutCore.getTextLeft()) / layoutCore.getFontSize());
        float y = layoutCore.getTextTop() + layoutCore.getFontSize();
        for (String para : layoutCore.getPageContent().split("\n")) {
            for (int i = 0; i < para.length() || i == 0; i += perLine) {
                canvas.drawText(para, i, Math.min(para.length(), i + perLine), layoutCore.getTextLeft(), y, paint);
                y += layoutCore.getLineHeight();
            }
        }
        float bottom = getHeight() - layoutCore.getFontSize() / 2f;
        canvas.drawText(layoutCore.getInformationTime(), layoutCore.getTextLeft(), bottom, paint);
        if (layoutCore.getInformationPower() > 0) {
            String power = Math.round(layoutCore.getInformationPower() * 100) + "%";
            canvas.drawText(power, getWidth() - layoutCore.getTextLeft() - paint.measureText(power), bottom, paint);
        }
    }
}
