package com.torbedor.iReader.ui.animation;

import android.view.animation.Animation;
import android.widget.AbsoluteLayout;

/** When the snap back ends, the view is laid out where it was drawn: at x 0 or at lastPadding. */
class BackAnimationListener implements Animation.AnimationListener {
	private final BTTranslateAnimation animation;

	BackAnimationListener(BTTranslateAnimation animation) {
		this.animation = animation;
	}

	@Override
	public void onAnimationStart(Animation a) {
		animation.animating = true;
	}

	@Override
	public void onAnimationEnd(Animation a) {
		animation.view.clearAnimation();
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) animation.view.getLayoutParams();
		lp.x = animation.atStart ? 0 : animation.lastPadding;
		animation.view.setLayoutParams(lp);
		animation.absoluteLayoutX = lp.x;
		animation.animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation a) {
	}
}
