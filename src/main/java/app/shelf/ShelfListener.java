package app.shelf;

/**
 * 书架适配器：拖动中的条目位置不显示，-100 表示没有
 */
public interface ShelfListener {
    int getHiddenPosition();

    void setHiddenPosition(int position);
}
