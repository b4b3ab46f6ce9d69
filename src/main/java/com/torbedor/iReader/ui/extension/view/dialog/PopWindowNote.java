/*
 * A note popup that wraps its content and, when built with the one-argument constructor, has its
 * window animation turned off. Any touch-down while it is showing dismisses it, and showAtLocation
 * places it with gravity 0 at the given offsets.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class PopWindowNote extends PopWindowBase {
	public PopWindowNote(View contentView) {
		super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		onCreate(contentView);
	}

	/**
	 * These constructors skip onCreate, so the animation style is not reset to -1.
	 */
	public PopWindowNote(View contentView, int width, int height) {
		super(contentView, width, height);
	}
	
	public PopWindowNote(View contentView, int width, int height, boolean focusalbe) {
		super(contentView, width, height, focusalbe);
	}
	
	@Override
	public void onCreate(View contentView) {
		setAnimationStyle(-1);
	}

	@Override
	public void dismissWindow(View v, MotionEvent event) {
		// Any touch-down dismisses the note, with no check of where the touch lands.
		if (isShowing() && event.getAction() == MotionEvent.ACTION_DOWN) {
			dismiss();
		}
	}

	@Override
	public void setTheme() {
	}
	
	public void showAtLocation(View parent, int x, int y)
	{
		super.showAtLocation(parent, 0, x, y);
	}
}
