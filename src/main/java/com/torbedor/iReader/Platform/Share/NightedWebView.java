/*
 * Draws a black overlay over the web content while night mode is on, with its opacity taken from
 * the plugin's dim percentage.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 夜间模式下在网页内容上绘制半透明遮罩
 */
public class NightedWebView extends CustomWebView {
	
	public Paint paint;

	public RectF bounds;
	
	public NightedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public NightedWebView(Context context) {
		super(context);
		initPaint();
	}
	
	
	private void initPaint() {
		paint = new Paint();
		// The dim fraction becomes an 8-bit alpha once, at construction: 0.3 gives round(76.5) =
		// 77, and later changes to the percentage are not read.
		paint.setColor(Color.argb(Math.round(PluginRely
				.getNightPercentDim() * 255.0F), 0, 0,
				0));
		bounds = new RectF();
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// Drawing after super puts the overlay above all children; the night flag is checked on
		// every draw.
		super.dispatchDraw(canvas);
		if (PluginRely.getEnableNight()) {
			bounds.set(0, 0, getWidth(), getHeight());
			canvas.drawRect(bounds, paint);
		}
	}
	
}
