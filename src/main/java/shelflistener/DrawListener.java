package shelflistener;

/**
 * 书架条目绘制完成
 */
public interface DrawListener {
    void onDrawn(int state);
}
