package shelflistener;

/**
 * 书架条目上文字的点击
 */
public interface ClickListener {
    void onClick(String title);
}
