package shelfui;

/**
 * 拖动浮层的状态：1 表示已显示
 */
public interface StateListener {
    void onStateChanged(int status);
}
