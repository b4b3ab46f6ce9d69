package com.torbedor.iReader.ui.animation;

import android.view.MotionEvent;
import android.view.View;

/** Passes the view's touches to the drag controller. */
class TouchListener implements View.OnTouchListener {
	private final BTTranslateAnimation animation;

	TouchListener(BTTranslateAnimation animation) {
		this.animation = animation;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getRawX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			animation.controller.down(x);
			break;
		case MotionEvent.ACTION_MOVE:
			animation.controller.move(x);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			animation.controller.up();
			break;
		default:
			return false;
		}
		return true;
	}
}
