package com.vellelor.iReader.ui.anim.cover;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/** 横屏：像翻开书一样，左封面向左收起，右边的页放大铺满；合上时反过来，左封面换回 cover */
public class ShelfAnimation extends BaseAnimation {
	public ShelfAnimation(final int width, final int height, final View left, final View right, final boolean opening,
			final Context context, final BitmapDrawable cover) {
		super(width, height, left, right, opening);
		if (!opening && cover != null && left instanceof ImageView) {
			((ImageView) left).setImageDrawable(cover);
		}
	}

	@Override
	protected Animation build(final View cover, final boolean isLeft) {
		if (!isLeft) {
			return fill(cover);
		}
		return opening ? new ScaleAnimation(1f, 0f, 1f, 1f) : new ScaleAnimation(0f, 1f, 1f, 1f);
	}
}
