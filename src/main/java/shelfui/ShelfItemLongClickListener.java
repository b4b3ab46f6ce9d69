package shelfui;

import com.torbedor.iReader.bookshelf.ui.BookImageView;

/**
 * 拖动悬停的书架条目状态变化：0 表示恢复原样
 */
public interface ShelfItemLongClickListener {
    void onItemStateChanged(BookImageView view, int state);
}
