package com.torbedor.ReadComponent.ReadModule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.EditModeTest;
import com.torbedor.iReader.read.Book.BookItem;

import app.reader.chapter.ChapterListTest;
import app.util.StorageUtils;
import reader.BookOpener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** A tap on a shelf book opens the reader on that book, where it was left; taps on the page's sides and the volume keys turn its pages. */
@RunWith(RobolectricTestRunner.class)
public class OpenBookTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the app, taps the shelf book of the text file f and opens the reader the tap asks for. */
    public static Activity_BookBrowser_TXT openFromShelf(File f) {
        return openFromShelf(f, 0);
    }

    /** The same for a book the store knows by storeId (0: a local file only). */
    public static Activity_BookBrowser_TXT openFromShelf(File f, int storeId) {
        BookItem item = new BookItem(f.getPath());
        item.mBookID = storeId;
        long id = DBAdapter.getInstance().insertBook(item);
        ActivityBookShelf shelf = StartExample.startApp();
        BookShelfFragment page = EditModeTest.page(shelf);
        EditModeTest.tapBook(page, id);
        Intent open = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), open.getComponent().getClassName());
        assertEquals(f.getPath(), open.getStringExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH));
        return open(open);
    }

    /** The controller of the last reader open() made, for tests that drive its life cycle. */
    public static ActivityController<Activity_BookBrowser_TXT> reading;

    /** Opens the reader an intent asks for; the device has room (a full storage closes the reader at once). */
    public static Activity_BookBrowser_TXT open(Intent open) {
        ShadowStatFs.registerStats(StorageUtils.getBasePath(), 100000, 100000, 100000);
        reading = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, open).setup();
        Activity_BookBrowser_TXT reader = reading.get();
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    /** A finger held on the page at (x, y) for the given time, through the reader's own touch dispatch. */
    public static void press(Activity_BookBrowser_TXT reader, int x, int y, long millis) {
        View page = reader.getReadFragment().getBookView();
        int[] at = new int[2];
        page.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File twoChapters(TemporaryFolder tmp) throws Exception {
        File f = tmp.newFile("tale.txt");
        Files.write(f.toPath(), "第一章 开端\n甲乙丙\n第二章 继续\n丁戊己\n".getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void tapOnShelfBookOpensTheReader() throws Exception {
        Activity_BookBrowser_TXT reader = openFromShelf(twoChapters(tmp));
        BookBrowserFragment reading = reader.getReadFragment();
        assertEquals(2, reading.getLayoutCore().getChapterCount());
        assertEquals("第一章 开端", reading.getLayoutCore().getChapterNameCur());

        // the volume-down key turns to the next page, here the next chapter
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("第二章 继续", reading.getLayoutCore().getChapterNameCur());
        assertFalse(reader.isFinishing());
    }

    @Test
    public void tapsOnTheRightAndLeftOfThePageTurnForwardAndBack() throws Exception {
        Activity_BookBrowser_TXT reader = openFromShelf(twoChapters(tmp));
        BookBrowserFragment reading = reader.getReadFragment();
        int width = reading.getBookView().getWidth();
        press(reader, width - 10, 100, 50);
        assertEquals("第二章 继续", reading.getLayoutCore().getChapterNameCur());
        press(reader, 10, 100, 50);
        assertEquals("第一章 开端", reading.getLayoutCore().getChapterNameCur());
    }

    @Test
    public void theVolumeKeysTurnNoPageWhileAWindowIsOpen() throws Exception {
        BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp);
        reading.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("第一章 开端", reading.getLayoutCore().getChapterNameCur());
    }

    @Test
    public void bookWhoseFileIsGoneClosesTheReaderWithTheOpenFailure() {
        ActivityBookShelf shelf = StartExample.startApp();
        BookOpener.openBook(shelf, new File(tmp.getRoot(), "gone.txt").getPath(), null, false);
        Activity_BookBrowser_TXT reader = open(shadowOf(shelf).getNextStartedActivity());
        assertTrue(reader.isFinishing());
        assertEquals(9, shadowOf(reader).getResultIntent().getIntExtra("OpenFailCode", 0));
    }
}
