package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * 书架查询语句。书架条目表的 shelfItemType：1 书架根目录下的书，2 文件夹，3 文件夹中的书，5 固定位置的书。
 */
public class BookSHUtil {

    /**
     * 书架根目录的全部条目（书与文件夹），带上书籍记录，按书架顺序
     */
    public static String shelfItemsQuery() {
        String item = DBAdapter.tablenameShelfitem();
        String book = DBAdapter.tablenameBooklist();
        return "select * from " + item + " left join " + book + " on " + item + ".shelfItemId = " + book
                + ".id where " + item + ".shelfItemType <> 3 order by " + item + ".shelfItemOrder";
    }

    /**
     * 所有文件夹中的书，按文件夹内顺序（列的次序同 shelfItemsQuery()：读书架的游标共用记下的列号）
     */
    public static String folderBooksQuery() {
        String item = DBAdapter.tablenameShelfitem();
        String book = DBAdapter.tablenameBooklist();
        return "select * from " + item + " inner join " + book + " on " + item + ".shelfItemId = " + book
                + ".id where " + item + ".shelfItemType = 3 order by " + item + ".shelfItemOrderInFolder";
    }

    /**
     * 某个分类（文件夹）下的书，分类名作为参数传入
     */
    public static String classBooksQuery() {
        String item = DBAdapter.tablenameShelfitem();
        String book = DBAdapter.tablenameBooklist();
        return "select * from " + item + " inner join " + book + " on " + item + ".shelfItemId = " + book
                + ".id where " + item + ".shelfItemClass = ? order by " + item + ".shelfItemOrderInFolder";
    }

    /** Takes the view out of the layout it is in, if any. */
    public static void removeFromParent(android.view.View view) {
        if (view != null && view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** 书显示前补上下载状态：没有书城 id 的书（有声书 29 除外）按本地文件判断 */
    public static void prepareHolder(com.torbedor.iReader.bookshelf.item.BookHolder holder) {
        if (holder != null && holder.bookStatus == null) {
            holder.bookStatus = DBAdapter.getInstance().initState(holder.mBookPath, holder.mBookId == 0 && holder.mBookType != 29);
        }
    }
}
