/*
 * Moves every book in the manager's book map either out to the main shelf, when the target equals
 * the uncategorized label, or into the named folder. Both branches write each book's new class and
 * order to the database, record it for cloud sync, then refresh the shelf, run clearInvalidClass
 * on the collected old classes, and post a done runnable to the fragment's handler with the moved
 * count. Orders count down from one below the current first order, so each moved book gets a value
 * below it.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookHolder;

import cloudsync.BookshelfCloudSync;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.bookshelf.BookShelfManager;

public class MoveBooksRunnable implements Runnable {

    public final BookShelfFragment fragment;
    public final String folderName;
    public final BookImageView bookView;
    public final Runnable callback;

    public MoveBooksRunnable(BookShelfFragment outer, String secondText, BookImageView bookView, Runnable callback) {
        this.fragment = outer;
        this.folderName = secondText;
        this.bookView = bookView;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The localized uncategorized label picks the move-out branch; every other name is treated
        // as a folder target.
        if (APP.getString(R.string.bookshelf__general__without_category).equals(folderName)) {
            int folderBookCount = 0;
            ConcurrentHashMap<Long, BookHolder> books = BookShelfManager.getInstance().getBookMap();
            Iterator<Map.Entry<Long, BookHolder>> iterator = books.entrySet().iterator();
            // Orders start one below the first order and drop by one per book; e.g. first order 10
            // gives 9, 8, 7 for three books.
            int order = DBAdapter.getInstance().queryFirstOrder() - 1;
            LinkedList<String> list = new LinkedList<String>();
            // Select mode is set before the loop and rechecked each step, so clearing it elsewhere
            // stops the move part-way; books already moved stay moved and are counted.
            BookShelfFragment.setSelectMode(fragment, true);
            while (iterator.hasNext() && BookShelfFragment.isSelectMode(fragment)) {
                Map.Entry<Long, BookHolder> entry = iterator.next();
                Long id = entry.getKey();
                BookHolder BookHolder = books.get(id);
                String bookClass = DBAdapter.getInstance().queryShelfItemClassById(id);
                // Each distinct old class that isFolderTypeBookShelf rejects is collected for
                // clearInvalidClass after the loop.
                if (!DBAdapter.isFolderTypeBookShelf(bookClass) && !list.contains(bookClass)) {
                    list.add(bookClass);
                }
                BookHolder.mBookClass = "书架";
                BookShelfManager.getInstance().addToFolderMap(BookHolder);
                DBAdapter.getInstance().updateBookClass(id, "书架");
                // Here the countdown order goes in the fourth argument with -1 in the third; the
                // folder branch swaps these slots.
                DBAdapter.getInstance().updateShelfItemAll(id.longValue(), "书架", -1, order--, 1);
                folderBookCount++;
                // Each moved book is recorded for sync, and one auto sync is scheduled after the
                // loop only if at least one book moved.
                BookshelfCloudSync.recordBookUpdate(BookHolder, 1);
            }
            if (folderBookCount > 0) BookshelfCloudSync.scheduleAutoSync();
            BookShelfFragment.refreshShelfLayout(fragment);
            DBAdapter.getInstance().clearInvalidClass(list);
            // The done runnable is posted to the fragment's handler, so the badge update runs on
            // that handler's thread after the refresh and cleanup calls.
            fragment.getHandler().post(new ClassMoveDoneRunnable(this, folderBookCount));
        } else {
            int folderBookCount = 0;
            ConcurrentHashMap<Long, BookHolder> books = BookShelfManager.getInstance().getBookMap();
            Iterator<Map.Entry<Long, BookHolder>> iterator = books.entrySet().iterator();
            // In this branch the countdown starts below the target folder's own first order, not
            // the shelf's.
            int order = DBAdapter.getInstance().queryFirstInFolderOrder(folderName) - 1;
            LinkedList<String> list = new LinkedList<String>();
            BookShelfFragment.setSelectMode(fragment, true);
            while (iterator.hasNext() && BookShelfFragment.isSelectMode(fragment)) {
                Map.Entry<Long, BookHolder> entry = iterator.next();
                Long bookId = entry.getKey();
                BookHolder BookHolder = books.get(bookId);
                String folderTypeName = DBAdapter.getInstance().queryShelfItemClassById(bookId);
                // Every distinct old class is collected here, with no folder-type filter.
                if (!list.contains(folderTypeName)) {
                    list.add(folderTypeName);
                }
                BookHolder.mBookClass = folderName;
                BookShelfManager.getInstance().removeFromFolderMap(bookId);
                DBAdapter.getInstance().updateBookClass(bookId, folderName);
                DBAdapter.getInstance().updateShelfItemAll(bookId, folderName, order--, -1, 3);
                folderBookCount++;
                BookshelfCloudSync.recordBookUpdate(BookHolder, 1);
            }
            if (folderBookCount > 0) BookshelfCloudSync.scheduleAutoSync();
            BookShelfFragment.refreshShelfLayout(fragment);
            DBAdapter.getInstance().clearInvalidClass(list);
            // Once the books are moved, the target folder is pushed to the first order.
            DBAdapter.getInstance().pushFolderToFirstOrder(folderName);
            fragment.getHandler().post(new FolderMoveDoneRunnable(this, folderBookCount));
        }
    }
}
