/*
 * Shows an image that dims while touched: one color filter is built at construction, applied on
 * press and removed on release, driven by both raw touch events and pressed-state changes.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageViewSkinCover extends ImageView
{
	private ColorMatrixColorFilter colorFilter;

	public ImageViewSkinCover(Context context)
	{
		super(context);
		initColorFilter();
	}

	public ImageViewSkinCover(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initColorFilter();
	}

	public ImageViewSkinCover(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initColorFilter();
	}

	/**
	 * Scales red, green and blue by 0.8 and adds 0.7 on the 0 to 255 scale, leaving alpha
	 * unchanged; a red value of 200 becomes 160.7.
	 */
	private final void initColorFilter() 
	{
	    ColorMatrix cm = new ColorMatrix();
	    cm.set(new float[] {
		0.80f, 0.00f, 0.00f, 0.00f, 0.70f,
		0.00f, 0.80f, 0.00f, 0.00f, 0.70f,
		0.00f, 0.00f, 0.80f, 0.00f, 0.70f,
		0.00f, 0.00f, 0.00f, 1.00f, 0.00f
	    });
	    colorFilter=new ColorMatrixColorFilter(cm);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			this.setColorFilter(colorFilter);
			break;
		case MotionEvent.ACTION_UP:
			this.clearColorFilter();
		}
		// The event still reaches the superclass after tinting, so normal click and pressed
		// handling keep working.
		return super.onTouchEvent(event);
	}

	@Override
	public void setPressed(boolean pressed)
	{
		super.setPressed(pressed);
		// Tints on any pressed-state change, not only those raised by this view's touch handler.
		if (pressed)
			setColorFilter(colorFilter);
		else
			clearColorFilter();
	}

}
