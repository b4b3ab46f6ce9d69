package com.torbedor.iReader.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * Opening grows cover and content from where they lie to the whole container while the cover turns
 * open on its left edge; closing plays it backwards.
 */
class CoverFlipAnimation implements IOpenBookAnimation, Animation.AnimationListener {
	final int width;
	final int height;
	final ImageView cover;
	final ImageView content;
	final boolean open;
	private OpenBookListener listener;

	CoverFlipAnimation(int width, int height, ImageView cover, ImageView content, boolean open) {
		this.width = width;
		this.height = height;
		this.cover = cover;
		this.content = content;
		this.open = open;
	}

	@Override
	public void start() {
		AnimationSet coverSet = grow(cover);
		coverSet.addAnimation(coverMove());
		coverSet.setAnimationListener(this);
		content.startAnimation(grow(content));
		cover.startAnimation(coverSet);
	}

	Animation coverMove() {
		return new Flip(open ? 0 : -90, open ? -90 : 0, cover.getHeight());
	}

	private AnimationSet grow(View v) {
		float sx = v.getWidth() > 0 ? (float) width / v.getWidth() : 1;
		float sy = v.getHeight() > 0 ? (float) height / v.getHeight() : 1;
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(open ? new ScaleAnimation(1, sx, 1, sy) : new ScaleAnimation(sx, 1, sy, 1));
		set.addAnimation(open ? new TranslateAnimation(0, -v.getLeft(), 0, -v.getTop())
				: new TranslateAnimation(-v.getLeft(), 0, -v.getTop(), 0));
		set.setDuration(DURATION);
		set.setFillAfter(true);
		return set;
	}

	@Override
	public void setListener(OpenBookListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (listener != null) {
			listener.begin();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (listener != null) {
			listener.after();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		if (listener != null) {
			listener.repeat();
		}
	}

	/** Turns the view about the Y axis on its left edge. */
	static class Flip extends Animation {
		private final float from;
		private final float to;
		private final int height;

		Flip(float from, float to, int height) {
			this.from = from;
			this.to = to;
			this.height = height;
		}

		@Override
		protected void applyTransformation(float t, Transformation tr) {
			Camera camera = new Camera();
			camera.rotateY(from + (to - from) * t);
			Matrix m = tr.getMatrix();
			camera.getMatrix(m);
			m.preTranslate(0, -height / 2f);
			m.postTranslate(0, height / 2f);
		}
	}
}
