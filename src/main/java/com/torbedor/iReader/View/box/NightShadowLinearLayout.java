package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.app.SystemBarUtil;

/**
 * A LinearLayout that darkens its content while night mode is on and sets the navigation bar
 * colour to match when it is attached.
 */
public class NightShadowLinearLayout extends LinearLayout {

    private final NightShadow mNightShadow;

    public NightShadowLinearLayout(Context context) {
        this(context, null);
    }

    public NightShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNightShadow = new NightShadow(this);
    }

    /** Rounds the corners (rx wide, ry high) and clips the content to them. */
    public void setRadius(final int rx, final int ry) {
        setOutlineProvider(new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(android.view.View view, android.graphics.Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Math.min(rx, ry));
            }
        });
        setClipToOutline(rx > 0 && ry > 0);
    }

    /** Casts a shadow around the rounded outline (rx wide, ry high corners). */
    public void setShadowSize(int rx, int ry) {
        setRadius(rx, ry);
        setElevation(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mNightShadow.refresh();
        SystemBarUtil.adjustNavigationBarColorForDayOrNightMode(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mNightShadow.draw(canvas);
    }
}
