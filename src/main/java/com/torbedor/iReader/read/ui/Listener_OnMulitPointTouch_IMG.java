/*
 * Lets the user drag and pinch-zoom an ImageView by rewriting its image matrix on each touch
 * event. When a finger lifts after the last drag move ended near the left edge, it removes the
 * view from its parent. Every event first goes to a GestureDetector, whose single-tap and
 * double-tap callbacks post an empty message with what 2 to the supplied Handler. Coordinates for
 * the second finger come through MotionEventTwo, which looks up getX(int) and getY(int) by
 * reflection. The matrices, start point, midpoint, mode and delete flag persist across the events
 * of one gesture.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Method;

public class Listener_OnMulitPointTouch_IMG implements View.OnTouchListener {
	Matrix matrix = new Matrix();
	/**
	 * Snapshot taken when a gesture starts; each move rebuilds matrix from it, so offsets and
	 * scales apply relative to the gesture start instead of accumulating.
	 */
	Matrix savedMatrix = new Matrix();
	
	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;
	private Handler mHandler;
	private GestureDetector mGestureDetector;
	
	public Listener_OnMulitPointTouch_IMG(Handler handler) {
		mHandler = handler;
		mGestureDetector = new GestureDetector(new SingleTapDetector());
		// Resolves the reflective methods once; if the lookup fails, getX and getY return 0 for
		// every pointer.
		MotionEventTwo.findMethod();
	}
	
	// Remember some things for zooming
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger touched down; the zoom factor is the current spacing
	 * divided by this value.
	 */
	float oldDist = 1f;
	/**
	 * Last pinch ratio, kept across gestures; a single tap posts its message only while this
	 * equals exactly 1.0.
	 */
	private float mScale = 1.0f;
	private ImageView mView;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event starts fully opaque; only a drag near the left edge lowers this.
		alpha = 255;
		mView = (ImageView) v;
		// MATRIX scale type is needed for setImageMatrix to affect drawing.
		mView.setScaleType(ImageView.ScaleType.MATRIX);

		//单击和双击交给动作监听器处理
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Starts from the view's current matrix, so a new drag continues from where the
				// image is displayed.
				matrix.set(mView.getImageMatrix());
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// A spacing of 10 or less does not start a zoom, which keeps the later division
				// away from near-zero distances. It also covers a failed reflective lookup, where
				// the spacing is 0.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP:
			// Lifting either finger ends the gesture; the view is removed if the last drag move
			// flagged it.
			case MotionEvent.ACTION_POINTER_UP:

				mode = NONE;
				if (needDelete) {
					ViewGroup vGroup = (ViewGroup) mView.getParent();
					if (null != vGroup) {
						vGroup.removeView(mView);
					}
				}

				break;

			case MotionEvent.ACTION_MOVE:
				{
					if (mode == DRAG) {
						matrix.set(savedMatrix);
						// Example: down at (100,200) and a move to (130,190) translate the saved
						// matrix by (30,-10).
						matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
						// Each drag move recomputes the flag, so the view is removed only if the
						// finger is left of x 10 on the last move before lifting.
						if (event.getX() < 10) { 
						    needDelete = true;
						    alpha = 120;
						} else {
						    needDelete = false;
						}
						
					} else if (mode == ZOOM)
					{
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// Example: an oldDist of 100 and a newDist of 150 give a scale of 1.5
							// about the midpoint between the fingers.
							mScale = newDist / oldDist;
							matrix.postScale(mScale, mScale, mid.x, mid.y);
						}
					}
					break;

				}
		}
		mView.setImageMatrix(matrix);
		mView.setAlpha(alpha);
		// A red filter in MULTIPLY mode marks a pending removal; otherwise any filter is cleared.
		if (needDelete) {
		    mView.setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
		} else {
		    mView.setColorFilter(null);
		}
		return true;
	}
	
	/** Determine the distance between the first two fingers */
	private float spacing(MotionEvent event) {
		float x = MotionEventTwo.getX(event, 0) - MotionEventTwo.getX(event, 1);
		float y = MotionEventTwo.getY(event, 0) - MotionEventTwo.getY(event, 1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		float x = MotionEventTwo.getX(event, 0) + MotionEventTwo.getX(event, 1);
		float y = MotionEventTwo.getY(event, 0) + MotionEventTwo.getY(event, 1);
		point.set(x / 2, y / 2);
	}
	
	/** 通过反射调用 MotionEvent 的 getX(int) 和 getY(int). */
	public static class MotionEventTwo {
		private static Method sMethod_getX;
		private static Method sMethod_getY;
		/**
		 * Caches both Method objects on the first successful call, and returns false if either
		 * lookup throws.
		 */
		static boolean findMethod()
		{
			if (sMethod_getX == null) {
				Class<?>[] paramType = new Class[] {int.class};
				try {
					Class<?> cls = Class.forName("android.view.MotionEvent");
					sMethod_getX = cls.getMethod("getX", paramType);
					sMethod_getY = cls.getMethod("getY", paramType);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					return false;
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}
		static float getX(MotionEvent event, int Pointer) {
			// Returns 0 when the method is missing or the invoke throws.
			if (sMethod_getX == null) return 0;
			try {
				return (Float)sMethod_getX.invoke(event, Pointer);
			} catch (Exception e) {
			}
			return 0;
		}
		static float getY(MotionEvent event, int Pointer) {
			if (sMethod_getY == null) return 0;
			try {
				return (Float)sMethod_getY.invoke(event, Pointer);
			} catch (Exception e) {
			}
			return 0;
		}
	}

	int alpha;
	boolean needDelete;
	class SingleTapDetector extends GestureDetector.SimpleOnGestureListener
	{
	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	        // 只有点击才失效
	        if (mScale == 1.0f)
	        {
	            mHandler.sendEmptyMessage(2);	            
	        }
	        return true;
	    }

	    @Override
	    public boolean onDoubleTap(MotionEvent e) {
	        // A double tap posts regardless of the current scale.
	        mHandler.sendEmptyMessage(2);
	        
	        return true;
	    }
	}
}
