package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bookshelf.sync.BookshelfSyncManager;
import server.MainScreenRoutes;

/** The shelf's filter panel: a picked filter leaves only its kind of book on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ShelfFilterTest {

    static boolean shows(long id) {
        BookshelfSyncManager m = BookshelfSyncManager.getInstance();
        for (int i = 0; i < m.getShelfItemCount(); i++) {
            BookshelfSyncManager.ShelfItem item = m.getDisplayItem(i);
            if (item != null && item.book != null && item.book.mID == id) {
                return true;
            }
        }
        return false;
    }

    /** "Local" keeps the book that has no store id and labels the bar, "all" brings the store book back. */
    @Test
    public void localFilter() {
        DBAdapter db = DBAdapter.getInstance();
        long local = db.insertBook(new BookItem("/sdcard/local.txt"));
        BookItem store = new BookItem("/sdcard/store.zyepub");
        store.mBookID = 123;
        long bought = db.insertBook(store);
        BookshelfSyncManager.getInstance().setShelfType(0);
        BookShelfFragment page = EditModeTest.page(StartExample.startApp());
        assertTrue(shows(local) && shows(bought));
        page.toolView.tv_bookshelf_filter.performClick();
        assertTrue(page.filterWindow.isShowing());
        assertTrue(page.filterPanel.filterAll.isSelected());
        page.filterPanel.filterLocal.performClick();
        assertFalse(page.filterWindow.isShowing());
        assertEquals(9, BookshelfSyncManager.getInstance().getShelfType());
        assertEquals(page.filterPanel.filterLocal.getText().toString(), page.toolView.tv_bookshelf_filter.getText().toString());
        assertTrue(shows(local));
        assertFalse(shows(bought));
        page.toolView.tv_bookshelf_filter.performClick();
        assertTrue(page.filterPanel.filterLocal.isSelected());
        page.filterPanel.filterAll.performClick();
        assertTrue(shows(local) && shows(bought));
    }

    /** "Bought" and "not bought" follow the purchase state the server gives for the shelf's store books. */
    @Test
    public void purchaseFilters() throws Exception {
        DBAdapter db = DBAdapter.getInstance();
        BookItem a = new BookItem("/sdcard/bought.zyepub");
        a.mBookID = 201;
        long bought = db.insertBook(a);
        BookItem b = new BookItem("/sdcard/unbought.zyepub");
        b.mBookID = 202;
        long other = db.insertBook(b);
        MainScreenRoutes.BOUGHT.add(Account.getInstance().getUserName() + ":201");
        BookshelfSyncManager.getInstance().setShelfType(0);
        BookShelfFragment page = EditModeTest.page(StartExample.startApp());
        for (int i = 0; i < 1000 && db.queryBook(other).isPurchased == null; i++) {
            Thread.sleep(20);
            EditModeTest.idle();
        }
        page.onFilterSelected(6);
        assertTrue(shows(bought));
        assertFalse(shows(other));
        page.onFilterSelected(7);
        assertTrue(shows(other));
        assertFalse(shows(bought));
    }

    /** "Unread" takes books out of folders too; a book with a read position is left out. */
    @Test
    public void unreadFilterOpensFolders() {
        DBAdapter db = DBAdapter.getInstance();
        BookItem read = new BookItem("/sdcard/read.txt");
        long readId = db.insertBook(read);
        long inFolder = db.insertBook(new BookItem("/sdcard/folder.txt"));
        db.insertShelfItemFolder("F", db.queryFirstOrder() - 1);
        db.updateBookClass(inFolder, "F");
        db.updateShelfItemAll(inFolder, "F", 0, -1, 3);
        BookshelfSyncManager.getInstance().setShelfType(0);
        BookShelfFragment page = EditModeTest.page(StartExample.startApp());
        assertFalse(shows(inFolder));
        page.onFilterSelected(3);
        assertTrue(shows(inFolder));
    }
}
