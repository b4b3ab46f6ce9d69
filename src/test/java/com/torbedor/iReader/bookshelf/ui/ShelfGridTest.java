package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import java.io.File;
import java.io.FileOutputStream;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import java.time.Duration;
import android.view.View;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bookshelf.sync.AppStatus;

/** The shelf grid: books drawn from their records, dragged to a new place or onto another book to make a folder. */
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

    private long a, b, c;

    /** Books a, b and c on the shelf (c first), in the grid of a new start. */
    private ViewGridBookShelf threeBooks(String prefix) {
        DBAdapter db = DBAdapter.getInstance();
        a = db.insertBook(new BookItem("/sdcard/" + prefix + "a.txt"));
        b = db.insertBook(new BookItem("/sdcard/" + prefix + "b.txt"));
        c = db.insertBook(new BookItem("/sdcard/" + prefix + "c.txt"));
        return (ViewGridBookShelf) EditModeTest.page(StartExample.startApp()).shelfView;
    }

    /** A long press lifts a book; let go on another book's cover, both go into a new folder, and a third into that folder. */
    @Test
    public void dragOntoBookMakesFolder() {
        ViewGridBookShelf grid = threeBooks("d");
        DBAdapter db = DBAdapter.getInstance();
        View to = view(grid, c);
        drag(grid, view(grid, a), to.getLeft() + to.getWidth() / 2f);
        String folder = db.queryShelfItemClassById(c);
        assertEquals(folder, db.queryShelfItemClassById(a));
        assertTrue(db.queryIfExisClassNameFolder(folder));
        drag(grid, view(grid, b), view(grid, a).getLeft() + to.getWidth() / 2f);
        assertEquals(folder, db.queryShelfItemClassById(b));
        // the folder's cell shows the book dropped last on top, and counts all three
        BookImageView cell = (BookImageView) view(grid, b);
        assertTrue(cell.isActive);
        assertEquals(3, cell.bookCount);
    }

    /** Held in the gap before the first book, a dragged book takes its place and the others move one on. */
    @Test
    public void dragIntoGapReorders() {
        ViewGridBookShelf grid = threeBooks("g");
        DBAdapter db = DBAdapter.getInstance();
        int first = db.queryShelfOrderById(c);
        drag(grid, view(grid, a), view(grid, c).getLeft() + 5);
        assertEquals(first, db.queryShelfOrderById(a));
        assertTrue(db.queryShelfOrderById(a) < db.queryShelfOrderById(c));
        assertTrue(db.queryShelfOrderById(c) < db.queryShelfOrderById(b));
    }

    /** Each book is drawn from its record: the picture at its cover path (or the store's), the update tag while it has new chapters, "never read" under an unopened one. */
    @Test
    public void coverAndUpdateTag() throws Exception {
        File pic = new File(System.getProperty("java.io.tmpdir"), "shelf-cover.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DBAdapter db = DBAdapter.getInstance();
        BookItem item = new BookItem("/sdcard/updated.txt");
        item.mBookID = 88;
        item.mNewChapCount = 2;
        item.mCoverPath = pic.getPath();
        long updated = db.insertBook(item);
        long plain = db.insertBook(new BookItem("/sdcard/plain.txt"));
        BookItem store = new BookItem("/sdcard/store-cover.epub");
        store.mBookID = 1002;
        long fetched = db.insertBook(store);
        AbsViewGridBookShelf grid = EditModeTest.page(StartExample.startApp()).shelfView;
        app.bookshelf.BookCoverDrawable cover = ((BookImageView) view(grid, updated)).getMainItem();
        // the picture is read on the loader's own thread
        for (int i = 0; i < 400 && (cover.coverDrawable == null || ((BookImageView) view(grid, fetched)).getMainItem().coverDrawable == null); i++) {
            Thread.sleep(50);
            idle(50);
            cover = ((BookImageView) view(grid, updated)).getMainItem();
        }
        assertEquals(60, cover.coverDrawable.getBitmap().getWidth());
        // a store book without a picture on the device gets its cover from the store
        assertTrue(((BookImageView) view(grid, fetched)).getMainItem().coverDrawable != null);
        assertTrue(cover.hasUpdate);
        cover = ((BookImageView) view(grid, plain)).getMainItem();
        assertNull(cover.coverDrawable);
        assertFalse(cover.hasUpdate);
        assertEquals(BookImageView.NEVER_READ_TEXT, ((BookImageView) view(grid, plain)).countText);
    }

    static View view(AbsViewGridBookShelf grid, long id) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            if (v instanceof BookImageView && ((BookImageView) v).getHolder(0) != null && ((BookImageView) v).getHolder(0).mID == id) {
                return v;
            }
        }
        throw new AssertionError("book " + id + " not on the shelf");
    }

    /** A finger presses the book long, holds at x half-way down the first row, and lets go there. */
    static void drag(AbsViewGridBookShelf grid, View from, float x) {
        float y = (from.getTop() + from.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + from.getWidth() / 2f, y, 0));
        idle(ViewConfiguration.getLongPressTimeout() + 300);
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0));
            idle(450);
        }
        idle(1000);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Moving a book to a later shelf order closes its old gap and shifts those between back one. */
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
        assertEquals(-1, db.queryShelfOrderById(9999));
    }

    /** The old list shelf made from code (no shelf pictures given) lays out and draws its rows. */
    @Test
    public void oldListShelfFromCodeDraws() {
        ActivityBookShelf shelf = StartExample.startApp();
        View_BookShelfList list = new View_BookShelfList(shelf);
        list.setAdapter(new ArrayAdapter<String>(shelf, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        shelf.addContentView(list, new ViewGroup.LayoutParams(-1, -1));
        idle(0);
        list.draw(new Canvas(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888)));
        assertEquals(2, list.getChildCount());
    }

    /** In teenager mode a long press lifts no book: let go on another, neither goes into a folder. */
    @Test
    public void teenagerModeBlocksDrag() {
        DBAdapter db = DBAdapter.getInstance();
        long a = db.insertBook(new BookItem("/sdcard/ta.txt"));
        long c = db.insertBook(new BookItem("/sdcard/tc.txt"));
        BookShelfFragment page = EditModeTest.page(StartExample.startApp());
        ViewGridBookShelf grid = (ViewGridBookShelf) page.shelfView;
        View to = view(grid, c);
        int mode = AppStatus.appMode;
        try {
            AppStatus.appMode = AppStatus.APP_MODE_TEENAGER;
            drag(grid, view(grid, a), to.getLeft() + to.getWidth() / 2f);
        } finally {
            AppStatus.appMode = mode;
        }
        assertNull(db.queryShelfItemClassById(a));
        assertNull(db.queryShelfItemClassById(c));
        assertFalse(page.isEditMode());
    }
}
