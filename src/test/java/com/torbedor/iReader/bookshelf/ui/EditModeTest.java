package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.bookshelf.BookShelfManager;

/** Edit mode of the shelf: books are selected by tapping, then deleted or moved with the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {

    /** The shelf page, after a tap on the shelf tab (a first start may open another tab). */
    public static BookShelfFragment page(ActivityBookShelf shelf) {
        shelf.mainTabFragment.tabFrameLayout.getTab(0).performClick();
        idle();
        return (BookShelfFragment) shelf.mainTabFragment.getCurrentFragment();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the grid item showing the book id, as a finger would (down, then click). */
    public static void tapBook(BookShelfFragment page, long id) {
        AbsViewGridBookShelf grid = page.shelfView;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            if (v instanceof BookImageView && ((BookImageView) v).getHolder(0) != null && ((BookImageView) v).getHolder(0).mID == id) {
                grid.dragPosition = grid.getFirstVisiblePosition() + i;
                grid.performItemClick(v, grid.dragPosition, grid.dragPosition);
                return;
            }
        }
        throw new AssertionError("book " + id + " not on the shelf");
    }

    /** Long-press ends in edit mode; a tapped book is deleted with its file (BookDeleteTask), the other stays. */
    @Test
    public void deleteSelectedBookWithFile() throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "edit-del.txt");
        file.createNewFile();
        DBAdapter db = DBAdapter.getInstance();
        long keep = db.insertBook(new BookItem("/sdcard/keep.txt"));
        long gone = db.insertBook(new BookItem(file.getPath()));
        ActivityBookShelf shelf = StartExample.startApp();
        BookShelfFragment page = page(shelf);
        idle();
        page.toolView.tv_bookshelf_edit.performClick();
        assertEquals(View.VISIBLE, page.bottomBar.getVisibility());
        tapBook(page, gone);
        idle();
        assertTrue(BookShelfManager.getInstance().containsBook(gone));
        assertEquals("1", page.bottomBar.countView.getText().toString());
        page.bottomBar.deleteLayout.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // BookDeleteTask deletes on its own thread and ends edit mode with its message 202
        for (int i = 0; i < 1000 && page.isEditMode(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertNull(db.queryBook(gone));
        assertNotNull(db.queryBook(keep));
        assertFalse(file.exists());
        assertFalse(page.isEditMode());
        assertEquals(View.GONE, page.bottomBar.getVisibility());
    }

    /** A book kept under the network-book path leaves the shelf and the database when deleted. */
    @Test
    public void deleteNetworkBook() throws Exception {
        DBAdapter db = DBAdapter.getInstance();
        long id = db.insertBook(new BookItem("Net_Book_Path"));
        BookShelfFragment page = page(StartExample.startApp());
        idle();
        page.changeMode(BookShelfFragment.ShelfMode.Edit_Normal, null, null);
        tapBook(page, id);
        idle();
        page.deleteSelectedBooks(false);
        for (int i = 0; i < 1000 && page.isEditMode(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertNull(db.queryBook(id));
    }

    /** Selected books move into a folder the user picks, and back out onto the shelf. */
    @Test
    public void moveIntoFolderAndOut() {
        DBAdapter db = DBAdapter.getInstance();
        long id = db.insertBook(new BookItem("/sdcard/move.txt"));
        db.insertShelfItemFolder("F", db.queryFirstOrder() - 1);
        ActivityBookShelf shelf = StartExample.startApp();
        BookShelfFragment page = page(shelf);
        idle();
        page.changeMode(BookShelfFragment.ShelfMode.Edit_Normal, null, null);
        tapBook(page, id);
        idle();
        page.bottomBar.moveLayout.performClick();
        pickFolder(1);
        waitFor(page, id, "F");
        assertFalse(page.isEditMode());
        page.changeMode(BookShelfFragment.ShelfMode.Edit_Normal, null, null);
        tapBook(page, id);
        idle();
        page.bottomBar.moveLayout.performClick();
        pickFolder(0);
        waitFor(page, id, "书架");
    }

    /** The back key leaves edit mode and drops the selection; with no books picked, delete does nothing. */
    @Test
    public void backLeavesEditMode() {
        long id = DBAdapter.getInstance().insertBook(new BookItem("/sdcard/back.txt"));
        ActivityBookShelf shelf = StartExample.startApp();
        BookShelfFragment page = page(shelf);
        idle();
        page.changeMode(BookShelfFragment.ShelfMode.Edit_Normal, null, null);
        assertFalse(page.bottomBar.deleteLayout.isEnabled());
        page.bottomBar.deleteLayout.performClick();
        assertNull(ShadowAlertDialog.getLatestDialog());
        tapBook(page, id);
        idle();
        shelf.onBackPressed();
        idle();
        assertFalse(page.isEditMode());
        assertEquals(0, BookShelfManager.getInstance().getBookMapSize());
        assertNotNull(DBAdapter.getInstance().queryBook(id));
    }

    /** Taps a cell of the move dialog's folder grid: 0 is out of folders, then the folders. */
    static void pickFolder(int position) {
        android.widget.GridView grid = (android.widget.GridView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    static void waitFor(BookShelfFragment page, long id, String folder) {
        // the move runs on its own thread and then hands the end of edit mode to the main thread
        for (int i = 0; i < 1000 && (!folder.equals(DBAdapter.getInstance().queryShelfItemClassById(id)) || page.isEditMode()); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
        assertEquals(folder, DBAdapter.getInstance().queryShelfItemClassById(id));
    }
}
