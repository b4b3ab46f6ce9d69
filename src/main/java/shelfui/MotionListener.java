package shelfui;

import android.view.MotionEvent;

/**
 * 拖动浮层的手指事件：1 移动，2 松手
 */
public interface MotionListener {
    void onMotion(int eventType, MotionEvent ev);
}
