package com.torbedor.iReader.ui.animation;

import android.graphics.Point;

/** Moves the dragged view by each offset. */
class PositionListener {
	private final BTTranslateAnimation animation;

	PositionListener(BTTranslateAnimation animation) {
		this.animation = animation;
	}

	void onMove(Point offset) {
		BTTranslateAnimation.access$200(animation, offset);
	}
}
