/*
 * A LinearLayout subclass whose constructors and draw, layout and measure hooks all pass straight
 * to LinearLayout, so it arranges children exactly as its parent class does.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class View_TipNote extends LinearLayout
{
	/** The paint the tip's text is measured with. */
	public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public View_TipNote(Context context)
	{
		super(context);
	}

	/**
	 * Layout inflation from XML calls this constructor.
	 */
	public View_TipNote(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * The measured size is whatever LinearLayout computes from its children.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
