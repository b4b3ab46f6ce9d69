package com.torbedor.iReader.ui.animation;

import android.view.View;

/** When the close animation ends, the cover layer is cleared and hidden and the book's listener told. */
class CloseBookEndListener implements IOpenBookAnimation.OpenBookListener {
	private final OpenBookAnimation animation;

	CloseBookEndListener(OpenBookAnimation animation) {
		this.animation = animation;
	}

	@Override
	public void begin() {
	}

	@Override
	public void repeat() {
	}

	@Override
	public void after() {
		animation.mDisplay_cover_imgv.clearAnimation();
		animation.mDisplay_content_imgv.clearAnimation();
		animation.mCoverContainer.setVisibility(View.GONE);
		if (animation.mAnimationListener != null) {
			animation.mAnimationListener.onAnimationEnd();
		}
	}
}
