package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torbedor.iReader.app.SystemBarUtil;

/**
 * A RelativeLayout that darkens its content while night mode is on and sets the navigation bar
 * colour to match when it is attached.
 */
public class NightShadowRelativeLayout extends RelativeLayout {

    private final NightShadow mNightShadow;

    public NightShadowRelativeLayout(Context context) {
        this(context, null);
    }

    public NightShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNightShadow = new NightShadow(this);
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
