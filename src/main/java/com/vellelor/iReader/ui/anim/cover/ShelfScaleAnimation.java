package com.vellelor.iReader.ui.anim.cover;

import android.view.View;
import android.view.animation.Animation;

/** 竖屏：两张封面图放大到铺满（合上时缩回原处） */
public class ShelfScaleAnimation extends BaseAnimation {
	public ShelfScaleAnimation(final int width, final int height, final View left, final View right, final boolean opening) {
		super(width, height, left, right, opening);
	}

	@Override
	protected Animation build(final View cover, final boolean isLeft) {
		return fill(cover);
	}
}
