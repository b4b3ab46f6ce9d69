package shelflistener;

/**
 * 书架条目动画状态：1 开始，2 结束
 */
public interface AnimListener {
    void onStateChange(int state);
}
