package com.torbedor.iReader.ui.animation;

import android.graphics.Point;

/** Follows a horizontal drag: hands each move's offset to the listener and snaps back on release. */
class AnimationController {
	private final BTTranslateAnimation animation;
	private final PositionListener listener;
	private int lastX;

	AnimationController(BTTranslateAnimation animation, PositionListener listener) {
		this.animation = animation;
		this.listener = listener;
	}

	void down(int x) {
		lastX = x;
	}

	void move(int x) {
		if (animation.animating || x == lastX) {
			return;
		}
		listener.onMove(new Point(x - lastX, 0));
		lastX = x;
	}

	void up() {
		if (!animation.animating) {
			BTTranslateAnimation.access$500(animation);
		}
	}
}
