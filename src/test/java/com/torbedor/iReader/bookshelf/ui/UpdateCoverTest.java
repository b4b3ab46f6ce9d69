package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.playback.PlayFloatManager;
import app.playback.TtsUtil;

/** Changing a book's cover: the screen opened with the book's path lists the covers; a tap keeps one. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCoverTest {

    static ActivityUpdateCover open(String path) {
        Intent intent = new Intent(APP.getAppContext(), ActivityUpdateCover.class).putExtra("BookPath", path);
        ActivityUpdateCover a = Robolectric.buildActivity(ActivityUpdateCover.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static void tap(ActivityUpdateCover a, int position) {
        GridView grid = a.gridView;
        View item = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(item, position, position);
    }

    @Test
    public void aPresetBecomesTheBooksCover() {
        StartExample.startApp();
        BookItem book = new BookItem("/sdcard/cover-a.txt");
        book.mName = "A";
        long id = DBAdapter.getInstance().insertBook(book);
        ActivityUpdateCover a = open(book.mFile);
        assertEquals(9, a.gridView.getAdapter().getCount());
        tap(a, 2);
        String cover = DBAdapter.getInstance().queryBook(id).mCoverPath;
        ActivityUpdateCover.CoverItem preset = (ActivityUpdateCover.CoverItem) a.coverAdapter.getItem(2);
        assertEquals(PATH.getCoverDir() + preset.key + "A", cover);
    }

    /** The book read aloud also keeps the new cover in its saved state; another book's is left. */
    @Test
    public void theBookReadAloudGetsTheNewCoverToo() {
        StartExample.startApp();
        BookItem book = new BookItem("/sdcard/cover-b.txt");
        book.mName = "B";
        long id = DBAdapter.getInstance().insertBook(book);
        TtsUtil.saveBean(TtsUtil.createSaveBean(1, "/sdcard/other.txt", "", 0, "", false, "old"));
        PlayFloatManager.getInstance();
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcastSync(
                new Intent("broadcast_play_status").putExtra("broadcast_cur_play_status", PlayFloatManager.STATE_PLAYING));
        ActivityUpdateCover a = open(book.mFile);
        tap(a, 1);
        assertEquals("old", TtsUtil.getSaveBean().getBookCoverPath());
        TtsUtil.saveBean(TtsUtil.createSaveBean(1, book.mFile, "", 0, "", false, "old"));
        tap(a, 3);
        String cover = DBAdapter.getInstance().queryBook(id).mCoverPath;
        assertEquals(cover, TtsUtil.getSaveBean().getBookCoverPath());
        assertTrue(a.mPlayFloatView != null);
    }

    /** The custom tile asks the album for a picture; its answer becomes the cover once the file is there. */
    @Test
    public void aPictureFromTheAlbumBecomesTheCover() throws Exception {
        StartExample.startApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        BookItem book = new BookItem("/sdcard/cover-c.txt");
        long id = DBAdapter.getInstance().insertBook(book);
        ActivityUpdateCover a = open(book.mFile);
        tap(a, 8);
        File pic = new File(a.coverPath);
        Intent picked = new Intent("action_bookshelf_update_cover").putExtra("key_cover_path", pic.getPath());
        a.sendBroadcast(picked);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DBAdapter.getInstance().queryBook(id).mCoverPath);
        pic.createNewFile();
        a.sendBroadcast(picked);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pic.getPath(), DBAdapter.getInstance().queryBook(id).mCoverPath);
    }
}
