package com.torbedor.iReader.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** A cartoon archive opened from outside the app reads in the cartoon screen, page after page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ComicReadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the app and hands the shelf the file to view, as another app would; returns what it started. */
    static Intent view(TemporaryFolder tmp, String fileName) throws Exception {
        File archive = tmp.newFile(fileName);
        ActivityBookShelf shelf = StartExample.startAppSettled();
        shadowOf(shelf.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartExample.shelf.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(archive)));
        return shadowOf(shelf).getNextStartedActivity();
    }

    /** Opens the screen the intent asks for and lets it take chapter 1 from the reader's loader thread. */
    static ActivityCartoon open(Intent intent) throws Exception {
        ActivityCartoon cartoon = Robolectric.buildActivity(ActivityCartoon.class, intent).setup().get();
        awaitChapter(cartoon);
        return cartoon;
    }

    static void awaitChapter(ActivityCartoon cartoon) throws Exception {
        for (int i = 0; i < 1000 && cartoon.cartoonReader.loadingChapterId != -1; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void pictures(String cartoonId, int count) throws Exception {
        File chapter = new File(PATH.getPaintPath(cartoonId, "1"));
        chapter.mkdirs();
        for (int i = 1; i <= count; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(chapter, "p" + i + ".png"))) {
                Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** A cartoon of three pictures, and its shelf record. */
    static BookItem shelved(String cartoonId) throws Exception {
        pictures(cartoonId, 3);
        BookItem book = new BookItem(PATH.getCartoonDir(cartoonId) + cartoonId + ".zip");
        book.mBookID = Integer.parseInt(cartoonId);
        return book;
    }

    @Test
    public void archiveOpensInCartoonScreenAndPagesTurn() throws Exception {
        pictures("7001", 3);
        Intent intent = view(tmp, "7001.zip");
        assertEquals(ActivityCartoon.class.getName(), intent.getComponent().getClassName());
        assertEquals("7001", intent.getStringExtra("cartoonId"));

        ActivityCartoon cartoon = open(intent);
        assertEquals(3, cartoon.chapterCache.get(1).pages.size());
        assertEquals(1, cartoon.cartoonReader.getPageIndex());

        // landscape reads page by page: the volume-down key turns to the next one
        cartoon.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cartoon.cartoonReader.getPageIndex());

        // and the volume-up key turns back to the one before
        cartoon.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cartoon.cartoonReader.getPageIndex());
    }

    /** Leaving uploads the place read; opened again at page 1, the cartoon jumps to that newer place. */
    @Test
    public void reopenedCartoonResumesWhereItWasLeft() throws Exception {
        DBAdapter.getInstance().insertBook(shelved("7003"));
        Intent intent = view(tmp, "7003.zip");
        ActivityCartoon first = open(intent);
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        first.finish();

        StartExample.shelf.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(tmp.getRoot(), "7003.zip"))));
        ActivityCartoon again = open(shadowOf(StartExample.shelf.get()).getNextStartedActivity());
        for (int i = 0; i < 400 && again.cartoonReader.getPageIndex() != 2; i++) {
            awaitChapter(again);
        }
        assertEquals(2, again.cartoonReader.getPageIndex());
    }

    /** A tap on a cartoon on the shelf opens it in the cartoon screen at the chapter and page it keeps. */
    @Test
    public void shelfCartoonOpensInCartoonScreenAtItsPlace() throws Exception {
        BookItem book = shelved("7004");
        book.mType = 26;
        book.mReadPosition = "1,2";
        long id = DBAdapter.getInstance().insertBook(book);
        ActivityBookShelf shelf = StartExample.startApp();
        com.torbedor.iReader.bookshelf.ui.EditModeTest.tapBook(com.torbedor.iReader.bookshelf.ui.EditModeTest.page(shelf), id);
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ActivityCartoon.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, open(intent).cartoonReader.getPageIndex());
    }

    /** A chapter without pictures leaves its page on screen; a tap on it asks for the chapter again. */
    @Test
    public void missingChapterIsAskedAgainOnTap() throws Exception {
        ActivityCartoon cartoon = open(view(tmp, "7002.zip"));
        assertNull(cartoon.chapterCache.get(1));
        assertEquals(View.VISIBLE, cartoon.pageView.getVisibility());

        pictures("7002", 2);
        cartoon.pageView.performClick();
        awaitChapter(cartoon);
        assertEquals(2, cartoon.chapterCache.get(1).pages.size());
    }

    /** Only an archive named by a cartoon id is a cartoon; any other opens in the book reader. */
    @Test
    public void archiveNotNamedByIdOpensAsBook() throws Exception {
        Intent intent = view(tmp, "tales.zip");
        assertEquals(Activity_BookBrowser_TXT.class.getName(), intent.getComponent().getClassName());
    }
}
