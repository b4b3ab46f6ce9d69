package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that darkens its picture while night mode is on.
 */
public class NightShadowImageView extends ImageView {

    private final NightShadow mNightShadow;

    public NightShadowImageView(Context context) {
        this(context, null);
    }

    public NightShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNightShadow = new NightShadow(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mNightShadow.refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mNightShadow.draw(canvas);
    }
}
