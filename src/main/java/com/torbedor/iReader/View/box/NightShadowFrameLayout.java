package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.SystemBarUtil;

/**
 * A FrameLayout that darkens its content while night mode is on and sets the navigation bar
 * colour to match when it is attached.
 */
public class NightShadowFrameLayout extends FrameLayout {

    private final NightShadow mNightShadow;

    public NightShadowFrameLayout(Context context) {
        this(context, null);
    }

    public NightShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNightShadow = new NightShadow(this);
    }

    /**
     * Fades the night veil in or out.
     */
    public void startNightAnim(boolean night) {
        mNightShadow.startNightAnim(night);
        SystemBarUtil.adjustNavigationBarColorForDayOrNightMode(this);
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
