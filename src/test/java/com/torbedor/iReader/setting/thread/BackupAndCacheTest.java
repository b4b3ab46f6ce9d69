package com.torbedor.iReader.setting.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.MessageHubTest;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Local backup and restore of the books and settings, and cleaning the cache. */
@RunWith(RobolectricTestRunner.class)
public class BackupAndCacheTest {

	@Test
	public void restoreBringsBackWhatTheBackupHeld() throws Exception {
		StartExample.startApp();
		String dir = PATH.getBackupDir();
		new Thread_BackAndRestore(false, dir + "none/", "restore").run();
		assertEquals(APP.getString(R.string.restore_data_fail), MessageHubTest.toastText());

		BookItem item = new BookItem("/sdcard/books/kept.txt");
		item.mName = "kept";
		DBAdapter.getInstance().insertBook(item);
		File db = new File(PATH.getDataBaseDir() + "iReader.db");
		if (!db.exists()) {
			// the test's database may live in memory: the backup works on the file
			db.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(db)) {
				out.write("books".getBytes());
			}
		}
		new Thread_BackAndRestore(true, dir, "bak").run();
		assertEquals(APP.getString(R.string.backup_data_succ), MessageHubTest.toastText());
		assertTrue(new File(dir + "iReader.db").length() > 0);

		long size = db.length();
		assertTrue(db.delete());
		new Thread_BackAndRestore(false, dir, "restore").run();
		assertEquals(APP.getString(R.string.restore_data_succ), MessageHubTest.toastText());
		assertEquals(size, db.length());
	}

	@Test
	public void cleaningEmptiesTheCacheAndSaysWhenDone() throws Exception {
		StartExample.startApp();
		File junk = new File(PATH.getCacheDir() + "old/page.png");
		junk.getParentFile().mkdirs();
		new FileOutputStream(junk).close();
		final List<Integer> said = new ArrayList<>();
		Handler h = new Handler(Looper.getMainLooper(), msg -> said.add(msg.what));
		new Thread_CleanCache(h, PATH.getCacheDir()).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(junk.exists());
		assertTrue(said.contains(900));
	}
}
