/*
 * Thin static wrappers that pass each pointer index or id straight to the matching MotionEvent
 * method. ModernPointerImpl sends all of its calls through here.
 */
package ui.compat;

import android.view.MotionEvent;

public class MotionEventPointers {
    public static int getPointerId(MotionEvent event, int i) {
        return event.getPointerId(i);
    }

    public static float getX(MotionEvent event, int i) {
        return event.getX(i);
    }

    public static int getPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }

    public static float getY(MotionEvent event, int i) {
        return event.getY(i);
    }


    public static int findPointerIndex(MotionEvent event, int i) {
        return event.findPointerIndex(i);
    }

}
