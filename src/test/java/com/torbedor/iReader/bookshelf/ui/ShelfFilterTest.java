package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.OpenBookTest;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.bookshelf.sync.BookshelfSyncManager;
import app.reader.chapter.ChapterListTest;
import server.MainScreenRoutes;

/** The shelf's filter panel: a picked filter leaves only its kind of book on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ShelfFilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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

    /** "Unread" takes books out of folders too. */
    @Test
    public void unreadFilterOpensFolders() {
        DBAdapter db = DBAdapter.getInstance();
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

    /** A book read to its second of three chapters and left shows how far it was read; "unread" leaves it out and keeps the book never opened. */
    @Test
    public void unreadFilterLeavesOutABookRead() throws Exception {
        File f = tmp.newFile("three.txt");
        Files.write(f.toPath(), "第一章 甲\n甲\n第二章 乙\n乙\n第三章 丙\n丙\n".getBytes(StandardCharsets.UTF_8));
        long unopened = DBAdapter.getInstance().insertBook(new BookItem("/sdcard/unopened.txt"));
        BookshelfSyncManager.getInstance().setShelfType(0);
        Activity_BookBrowser_TXT reader = OpenBookTest.openFromShelf(f);
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ChapterListTest.idle();
        long read = DBAdapter.getInstance().queryBook(f.getPath()).mID;
        BookShelfFragment page = EditModeTest.page(StartExample.shelf.get());
        assertEquals(String.format(BookImageView.READ_TO_TEXT, "66.6") + "%", ((BookImageView) ShelfGridTest.view(page.shelfView, read)).countText);
        page.onFilterSelected(3);
        assertFalse(shows(read));
        assertTrue(shows(unopened));
    }
}
