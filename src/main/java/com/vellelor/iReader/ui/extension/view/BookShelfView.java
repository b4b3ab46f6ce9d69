package com.vellelor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/** 旧书架：书排成格子，底下画书架的三层图（顶、每排书下的隔板、最下） */
public class BookShelfView extends GridView {
	private Bitmap mTop;
	private Bitmap mMiddle;
	private Bitmap mBottom;

	public BookShelfView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBookShelfLayer(final Bitmap top, final Bitmap middle, final Bitmap bottom) {
		mTop = top;
		mMiddle = middle;
		mBottom = bottom;
		invalidate();
	}

	/** 放掉书架图（界面隐去时） */
	public void clearMemory() {
		mTop = null;
		mMiddle = null;
		mBottom = null;
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		int y = 0;
		final int columns = Math.max(1, getNumColumns());
		for (int i = 0; i < getChildCount(); i += columns) {
			final View row = getChildAt(i);
			draw(canvas, i == 0 ? mTop : mMiddle, y, row.getBottom());
			y = row.getBottom();
		}
		draw(canvas, mBottom, y, getHeight());
		super.dispatchDraw(canvas);
	}

	private void draw(final Canvas canvas, final Bitmap layer, final int top, final int bottom) {
		if (layer != null && bottom > top) {
			canvas.drawBitmap(layer, null, new Rect(0, top, getWidth(), bottom), null);
		}
	}
}
