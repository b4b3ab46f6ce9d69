package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import android.view.View;
import app.bookshelf.BookshelfAdapter;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bookshelf.sync.AppStatus;

/** The shelf page holds the shelf grid; a drag reorders the shelf's books in the database. */
@RunWith(RobolectricTestRunner.class)
public class ShelfGridTest {

    @Test
    public void shelfTabShowsTheGrid() {
        ActivityBookShelf shelf = StartExample.startApp();
        BookShelfFragment page = EditModeTest.page(shelf);
        assertTrue(page.shelfView.isAttachedToWindow());
        assertSame(page, page.shelfView.shelfFragment);
        // the grid leaves the header (title bar, divider, extra top) above the books
        assertEquals(page.shelfView.computeHeaderHeight(), page.shelfView.getPaddingTop());
        assertTrue(page.shelfView.getPaddingTop() > 0);
        assertFalse(page.isShelfCoverShown());
    }

    /** A book already in the database stands on the shelf when the app opens, drawn by the shelf's adapter. */
    @Test
    public void bookInDatabaseShowsOnShelf() {
        BookItem item = new BookItem("/sdcard/books/shelf.txt");
        item.mName = "shelf";
        long id = DBAdapter.getInstance().insertBook(item);
        ActivityBookShelf shelf = StartExample.startApp();
        BookShelfFragment page = EditModeTest.page(shelf);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.shelfView.getAdapter() instanceof BookshelfAdapter);
        boolean shown = false;
        for (int i = 0; i < page.shelfView.getChildCount(); i++) {
            if (page.shelfView.getChildAt(i) instanceof BookImageView) {
                BookHolder h = ((BookImageView) page.shelfView.getChildAt(i)).getHolder(0);
                shown |= h != null && h.mID == id && page.shelfView.getChildAt(i).getVisibility() == View.VISIBLE;
            }
        }
        assertTrue(shown);
        // a drag handed to the grid is the drag its items see (they drop the pressed tint then)
        AbsViewGridBookShelf grid = page.shelfView;
        page.shelfView.beginDrag(new BookHolder(), new BookDragView(shelf));
        assertTrue(grid.isDragging);
    }

    /** Moving a book from one shelf order to another closes its old gap and shifts those between. */
    @Test
    public void dragReordersShelfOrders() {
        StartExample.startApp();
        DBAdapter db = DBAdapter.getInstance();
        long a = db.insertBook(new BookItem("/sdcard/a.txt"));
        long b = db.insertBook(new BookItem("/sdcard/b.txt"));
        long c = db.insertBook(new BookItem("/sdcard/c.txt"));
        int oa = db.queryShelfOrderById(a), ob = db.queryShelfOrderById(b), oc = db.queryShelfOrderById(c);
        assertTrue(oc < ob && ob < oa);
        // c (first) goes to a's place (last): b and a move one up
        db.updateShelfOrderSubtract1FromTo(oc, oa);
        db.updateShelfOrderById(c, oa);
        assertEquals(oc, db.queryShelfOrderById(b));
        assertEquals(ob, db.queryShelfOrderById(a));
        assertEquals(oa, db.queryShelfOrderById(c));
        // and back: b and a move one down again
        db.updateShelfOrderPlus1FromTo(oc, oa);
        db.updateShelfOrderById(c, oc);
        assertEquals(ob, db.queryShelfOrderById(b));
        assertEquals(oa, db.queryShelfOrderById(a));
        assertEquals(-1, db.queryShelfOrderById(9999));
    }

    /** In teenager mode shelf items cannot be long-pressed (no drag, no edit mode). */
    @Test
    public void teenagerModeBlocksLongClick() {
        int mode = AppStatus.appMode;
        try {
            AppStatus.appMode = AppStatus.APP_MODE_TEENAGER;
            assertFalse(AppStatus.isLongClickEnabled());
            AppStatus.appMode = 0;
            assertTrue(AppStatus.isLongClickEnabled());
        } finally {
            AppStatus.appMode = mode;
        }
    }
}
