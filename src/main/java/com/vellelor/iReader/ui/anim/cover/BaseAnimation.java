package com.vellelor.iReader.ui.anim.cover;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/** 打开（opening）或合上一本书时两张封面图的动画，800 毫秒；listener 在动画完时得到通知 */
public abstract class BaseAnimation {
	protected final int width;
	protected final int height;
	protected final View left;
	protected final View right;
	protected final boolean opening;
	private Animation.AnimationListener listener;

	protected BaseAnimation(final int width, final int height, final View left, final View right, final boolean opening) {
		this.width = width;
		this.height = height;
		this.left = left;
		this.right = right;
		this.opening = opening;
	}

	/** 一张封面图从原处到铺满 width x height（合上时反过来）的动画 */
	protected abstract Animation build(View cover, boolean isLeft);

	public void setListener(final Animation.AnimationListener listener) {
		this.listener = listener;
	}

	public void start() {
		final Animation l = build(left, true);
		final Animation r = build(right, false);
		for (final Animation a : new Animation[] { l, r }) {
			a.setDuration(800);
			a.setFillAfter(true);
		}
		r.setAnimationListener(listener);
		left.startAnimation(l);
		right.startAnimation(r);
	}

	/** 封面图从原处放大到铺满（合上时反过来） */
	protected Animation fill(final View cover) {
		final float sx = cover.getWidth() > 0 ? (float) width / cover.getWidth() : 1f;
		final float sy = cover.getHeight() > 0 ? (float) height / cover.getHeight() : 1f;
		final float dx = -cover.getLeft();
		final float dy = -cover.getTop();
		final AnimationSet set = new AnimationSet(true);
		set.addAnimation(opening ? new ScaleAnimation(1f, sx, 1f, sy) : new ScaleAnimation(sx, 1f, sy, 1f));
		set.addAnimation(opening ? new TranslateAnimation(0, dx, 0, dy) : new TranslateAnimation(dx, 0, dy, 0));
		return set;
	}
}
