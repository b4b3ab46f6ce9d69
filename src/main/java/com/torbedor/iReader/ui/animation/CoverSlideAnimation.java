package com.torbedor.iReader.ui.animation;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/** As the flip, but the cover slides off to the left (opening) or back in (closing, with the given cover). */
class CoverSlideAnimation extends CoverFlipAnimation {

	CoverSlideAnimation(int width, int height, ImageView cover, ImageView content, boolean open, Context context,
			BitmapDrawable coverBitmap) {
		super(width, height, cover, content, open);
		if (coverBitmap != null) {
			cover.setImageDrawable(coverBitmap);
		}
	}

	@Override
	Animation coverMove() {
		int away = -width;
		return open ? new TranslateAnimation(0, away, 0, 0) : new TranslateAnimation(away, 0, 0, 0);
	}
}
