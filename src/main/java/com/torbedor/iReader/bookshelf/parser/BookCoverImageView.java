package com.torbedor.iReader.bookshelf.parser;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class BookCoverImageView extends ImageView {

	/** 按下图片时的色彩滤镜 */
	private ColorMatrixColorFilter colorFilter;

	public BookCoverImageView(Context context) {
		this(context, null);
	}

	public BookCoverImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BookCoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// 初始化colorFilter
		float[] colormatrix = new float[20];
		// The 4x5 matrix scales red, green and blue by 0.8 and adds 0.7 to each, leaving alpha
		// alone. A red of 200 becomes 160.7, so the pressed cover is about a fifth darker.
		colormatrix[0] = 0.8f;
		colormatrix[6] = 0.8f;
		colormatrix[12] = 0.8f;
		colormatrix[18] = 1.0f;
		colormatrix[4] = 0.7f;
		colormatrix[9] = 0.7f;
		colormatrix[14] = 0.7f;
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.set(colormatrix);
		colorFilter = new ColorMatrixColorFilter(colorMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pressed state is set here directly, so the tint follows down and up. A touch the base
		// view does not take sends no later event here, so its tint is dropped at once; a
		// clickable parent then presses and releases this view itself.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			break;
		}
		boolean handled = super.onTouchEvent(event);
		if (!handled) {
			setPressed(false);
		}
		return handled;
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Every call replaces or clears the color filter, so releasing also drops any other filter
		// set on this view.
		if (pressed) {
			setColorFilter(colorFilter);
		} else {
			clearColorFilter();
		}
	}
}
