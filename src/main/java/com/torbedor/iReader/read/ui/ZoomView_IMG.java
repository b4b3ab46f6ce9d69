/*
 * Shows one image block full-screen on a black background and animates it. The constructor creates
 * a Handler, then starts a background thread that decodes the block's image through BitmapMgr and
 * hands the Bitmap back as message ZOOM_VIEW_INIT, so the view stays empty until that message
 * arrives. Message 1 plays a scale-up to full size, and ZOOM_VIEW_REMOVE fades the view out and
 * then detaches it from its parent.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.torbedor.iReader.app.BitmapMgr;
import com.torbedor.iReader.read.Core.Block.AbsPaintBlock;
import com.torbedor.iReader.ui.animation.ZoomTranslateAnimation;

public class ZoomView_IMG extends AbsZoomView {
	public static final byte ZOOM_VIEW_INIT = 0;
	public static final byte ZOOM_VIEW_REMOVE = 2;
	GestureDetector mDetector;
	Handler mHandler;
	Thread mThread;
	AbsPaintBlock mPaintBlock;
	private Point mPoint;

	public ZoomView_IMG(Context context, AbsPaintBlock paintBlock, Point point) {
		super(context);
		// The handler must exist before the thread starts, because run() sends to mHandler;
		// Handler() with no looper argument binds to the thread running this constructor.
		newHandler();
		mPoint = point;
		// The touch listener gets the same handler, so gesture results reach handleMessage.
		setOnTouchListener(new Listener_OnMulitPointTouch_IMG(mHandler));
		mPaintBlock = paintBlock;
		mThread = new Thread(this);
		mThread.start();
		setBackgroundColor(Color.BLACK);
	}

	private void newHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ZOOM_VIEW_INIT:
					setImageBitmap((Bitmap) msg.obj);
					invalidate();
					break;
				case 1:
					// arg1 is a percentage: arg1 = 50 gives rate 0.5, which is animated from half
					// size up to full size over 500 ms.
					float rate = msg.arg1 / 100.0f;
					postScaleImageView(rate, 1, 500);
					break;
				case ZOOM_VIEW_REMOVE:
					AlphaAnimation anim = new AlphaAnimation(1, 0);
					setAnimation(anim);
					anim.setDuration(500);
					startAnimation(anim);
					setVisibility(View.GONE);
					// Removal waits 500 ms, the length of the fade; any exception here, such as
					// there being no parent, is ignored.
					postDelayed(new Runnable() {
						public void run() {
							try {
								ViewGroup vg = (ViewGroup) getParent();
								vg.removeView(ZoomView_IMG.this);
							} catch (Exception e) {
							}
						}
					}, 500);
					break;
				}
			}
		};
	}

	public void run() {
		// The key passed along with the image stream is built from the block's stream start byte
		// and its position string.
		String key = "ZOOM_" + mPaintBlock.mBlock.mStreamBlock.mStartByte
				+ mPaintBlock.mBlock.mPosition.getPositionString();
		Bitmap bitmap = BitmapMgr.getInstance().getBitmap(
				mPaintBlock.getImageInputStream(), key, null);
		Message msg = new Message();
		msg.what = ZOOM_VIEW_INIT;
		msg.obj = bitmap;
		// The Bitmap goes back to the handler's thread rather than being set here, so only that
		// thread touches the view.
		mHandler.sendMessage(msg);
	}

	private void postScaleImageView(final float scale, final float dstScale,
			final int duration) {
		// Linear interpolation: going from 0.5 to 1 over 500 ms gives 0.001 per ms, so at 250 ms
		// sx is 0.75.
		final float incrementPerMs = (dstScale - scale) / duration;
		final long startTime = System.currentTimeMillis();
		// The pivot is the view's center, captured once when the animation starts.
		final float width_mid = getWidth() / 2;
		final float height_mid = getHeight() / 2;
		mHandler.post(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				// Clamping to duration makes the last frame land exactly on dstScale; until then
				// each frame reposts itself.
				float currentMs = Math.min(duration, now - startTime);
				Matrix m = getImageMatrix();
				float sx = scale + (incrementPerMs * currentMs);
				m.setScale(sx, sx, width_mid, height_mid);
				setImageMatrix(m);
				invalidate();
				if (currentMs < duration) {
					mHandler.post(this);
				}
			}
		});
	}

	private void translateToStartPoint() {
		// Shrinks the view to half size while moving it to mPoint over 500 ms, then removes it
		// from its parent when the translation ends.
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(1, .5f, 1, .5f);
		ZoomTranslateAnimation translate = new ZoomTranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, mPoint.x,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, mPoint.y);
		translate.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				ZoomView_IMG.this.setAnimation(null);
				ViewGroup vg = (ViewGroup) getParent();
				vg.removeView(ZoomView_IMG.this);
			}
		});
		set.addAnimation(scale);
		set.addAnimation(translate);
		set.setDuration(500);
		setAnimation(set);
		startAnimation(set);
	}
}
