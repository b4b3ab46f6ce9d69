package shelfui;

/**
 * 书架拖动浮层的动画：type 1 开始，2 结束；action 说明是哪一段动画
 */
public interface ActionListener {
    void onAction(int type, int action, int orderInFolder);
}
