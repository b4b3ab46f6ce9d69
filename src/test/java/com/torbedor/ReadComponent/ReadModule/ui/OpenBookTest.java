package com.torbedor.ReadComponent.ReadModule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.EditModeTest;
import com.torbedor.iReader.read.Book.BookItem;

import app.util.StorageUtils;
import reader.BookOpener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A tap on a shelf book opens the reader on that book, where it was left. */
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

    /** Opens the reader an intent asks for; the device has room (a full storage closes the reader at once). */
    public static Activity_BookBrowser_TXT open(Intent open) {
        ShadowStatFs.registerStats(StorageUtils.getBasePath(), 100000, 100000, 100000);
        Activity_BookBrowser_TXT reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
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
    public void bookWhoseFileIsGoneClosesTheReaderWithTheOpenFailure() {
        ActivityBookShelf shelf = StartExample.startApp();
        BookOpener.openBook(shelf, new File(tmp.getRoot(), "gone.txt").getPath(), null, false);
        Activity_BookBrowser_TXT reader = open(shadowOf(shelf).getNextStartedActivity());
        assertTrue(reader.isFinishing());
        assertEquals(9, shadowOf(reader).getResultIntent().getIntExtra("OpenFailCode", 0));
    }
}
