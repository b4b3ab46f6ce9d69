package shelfui;

import android.view.MotionEvent;

/**
 * 从文件夹拖出时的手指事件：1 移动，2 松手；带上一次的 y 和时间
 */
public interface TouchListener {
    void onDragTouch(int eventType, MotionEvent ev, float lastY, long lastTime);
}
