package shelfui;

/**
 * 拖动结束后被压下的松手：eventType 2 表示可以补发
 */
public interface DropListener {
    void onDrop(int eventType);
}
