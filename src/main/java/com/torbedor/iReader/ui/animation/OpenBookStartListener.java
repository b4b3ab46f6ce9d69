package com.torbedor.iReader.ui.animation;

/** Tells the book's listener when the open animation starts and ends. */
class OpenBookStartListener implements IOpenBookAnimation.OpenBookListener {
	private final OpenBookAnimation animation;

	OpenBookStartListener(OpenBookAnimation animation) {
		this.animation = animation;
	}

	@Override
	public void begin() {
		if (animation.mAnimationListener != null) {
			animation.mAnimationListener.onAnimationStart();
		}
	}

	@Override
	public void repeat() {
	}

	@Override
	public void after() {
		if (animation.mAnimationListener != null) {
			animation.mAnimationListener.onAnimationEnd();
		}
	}
}
