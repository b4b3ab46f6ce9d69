package com.torbedor.ReadComponent.ReadModule.Tools.gallery;

import android.app.Activity;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

/**
 * The picture area of a page: touches inside it are its own, and a sideways fling there turns
 * the page (left: next, right: previous). Back leaves the area.
 */
public class GalleryManager {
    public final GestureDetector gestureDetector;
    private final LayoutCore mCore;
    private final Rect mBounds = new Rect();

    public GalleryManager(Activity activity, LayoutCore core) {
        mCore = core;
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                int x = (int) e2.getX();
                int y = (int) e2.getY();
                return velocityX < 0 ? mCore.onNextPage(x, y) : mCore.onPrevPage(x, y);
            }
        });
    }

    /** The area: width x height placed in anchor by gravity; none after an error. */
    public void updateBounds(Rect anchor, int width, int height, int gravity, boolean isError) {
        if (isError) {
            mBounds.setEmpty();
        } else {
            Gravity.apply(gravity, width, height, anchor, mBounds);
        }
    }

    public boolean interceptTouch(MotionEvent e) {
        return mBounds.contains((int) e.getX(), (int) e.getY());
    }

    public boolean onTouch(MotionEvent e) {
        return gestureDetector.onTouchEvent(e);
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || mBounds.isEmpty()) {
            return false;
        }
        release();
        return true;
    }

    public void release() {
        mBounds.setEmpty();
    }
}
