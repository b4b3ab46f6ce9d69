package shelfui;

/**
 * 书架的排序或文件夹有了变化
 */
public interface ChangeListener {
    void onChanged();
}
