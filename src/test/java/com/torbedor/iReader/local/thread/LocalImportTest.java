package com.torbedor.iReader.local.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.MessageHubTest;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.item.LocalTryBook;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Deleting and renaming local books: files, their shelf rows and the file kinds that count as books. */
@RunWith(RobolectricTestRunner.class)
public class LocalImportTest {

	static File file(File dir, String name) throws Exception {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write("第一章 内容".getBytes("UTF-8"));
		out.close();
		return f;
	}

	static File dir() {
		File d = new File(System.getProperty("java.io.tmpdir"), "local-import-" + System.nanoTime());
		d.mkdirs();
		return d;
	}

	@Test
	public void fileKinds() throws Exception {
		File d = dir();
		FileItem txt = new FileItem(file(d, "书.TXT"));
		assertEquals("书", txt.mName);
		assertEquals(1, txt.getViewMode());
		assertTrue(txt.canImport());
		assertEquals(5, new FileItem(file(d, "a.epub")).mType);
		assertEquals(2, new FileItem(file(d, "a.umd")).mType);
		assertFalse(new FileItem(file(d, "a.xyz")).canImport());
		FileItem folder = new FileItem(d);
		assertEquals(0, folder.mType);
		assertFalse(folder.canImport());
		assertEquals(4, folder.mCount);
	}

	static File big(File dir, String name) throws Exception {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[2048]);
		out.close();
		return f;
	}

	@Test
	public void searchFindsBooksInSubfolders() throws Exception {
		StartExample.startApp();
		File d = dir(), sub = new File(d, "sub");
		sub.mkdirs();
		big(d, "b.txt");
		big(sub, "a.epub");
		big(sub, "help.txt");
		file(d, "small.txt");
		big(d, "c.doc");
		final ArrayList<FileItem>[] found = new ArrayList[1];
		ThreadLocalFileSearch job = new ThreadLocalFileSearch(d.getAbsolutePath(), new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 802) found[0] = (ArrayList<FileItem>) msg.obj;
			}
		}, "\\.(txt|epub)$", false, true);
		job.run();
		job.stop();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(2, found[0].size());
		assertEquals("a", found[0].get(0).mName);
		assertEquals("b", found[0].get(1).mName);
		assertEquals(2, job.getCruReadDirectoryEnableOpenBookCount());
	}

	@Test
	public void deleteSelectedBooks() throws Exception {
		StartExample.startApp();
		File d = dir();
		DBAdapter db = DBAdapter.getInstance();
		File a = file(d, "a.txt"), b = file(d, "b.txt"), c = file(d, "c.xyz");
		db.insertBook(new BookItem(a.getAbsolutePath()));
		ArrayList<FileItem> items = new ArrayList<FileItem>();
		for (File f : new File[] { a, b, c }) {
			FileItem item = new FileItem(f);
			item.mSelected = f != b;
			items.add(item);
		}
		final ArrayList<Integer> whats = new ArrayList<Integer>();
		ThreadLocalFileDelete job = new ThreadLocalFileDelete(items, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				whats.add(msg.what);
			}
		});
		job.run();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertFalse(a.exists());
		assertTrue(b.exists() && c.exists());
		assertNull(db.queryBook(a.getAbsolutePath()));
		assertEquals(1, job.mItemSuccessCount);
		assertEquals(2, items.size());
		assertEquals(806, (int) whats.get(whats.size() - 1));
		assertTrue(whats.contains(810));
	}

	@Test
	public void renameThenDeleteBook() throws Exception {
		StartExample.startApp();
		File d = dir();
		DBAdapter db = DBAdapter.getInstance();
		File a = file(d, "旧.txt");
		String to = new File(d, "新.txt").getAbsolutePath();
		db.insertBook(new BookItem(a.getAbsolutePath()));
		LocalTryBook books = new LocalTryBook();
		assertTrue(books.tryReNameBook(a.getAbsolutePath(), to));
		assertTrue(new File(to).exists() && !a.exists());
		BookItem row = db.queryBook(to);
		assertNotNull(row);
		assertEquals("新", row.mName);
		assertTrue(books.tryDeleteBook(to));
		assertFalse(new File(to).exists());
		assertNull(db.queryBook(to));
		assertFalse(books.tryDeleteBook(to));
	}

	@Test
	public void addSelectedBooksToShelf() throws Exception {
		StartExample.startApp();
		File d = dir();
		File a = file(d, "甲.txt"), b = file(d, "乙.txt"), help = file(d, "help.txt");
		ArrayList<FileItem> items = new ArrayList<FileItem>();
		for (File f : new File[] { a, b, help }) {
			FileItem item = new FileItem(f);
			item.mSelected = f != b;
			items.add(item);
		}
		final Object[] added = new Object[1];
		new ThreadLocalFileAdd2Shelf(items, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 805) added[0] = msg.obj;
			}
		}).run();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(1, added[0]);
		BookItem row = DBAdapter.getInstance().queryBook(a.getAbsolutePath());
		assertEquals("甲", row.mName);
		assertTrue(row.mReadTime > 0);
		assertNull(DBAdapter.getInstance().queryBook(b.getAbsolutePath()));
		assertNull(DBAdapter.getInstance().queryBook(help.getAbsolutePath()));
	}

	@Test
	public void importFromTheFileScreen() throws Exception {
		StartExample.startApp();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		File d = dir();
		new File(d, "子目录").mkdirs();
		File a = big(d, "甲.txt"), b = big(d, "乙.txt");
		com.torbedor.iReader.local.ui.ActivityLocalBook screen = org.robolectric.Robolectric.buildActivity(
				com.torbedor.iReader.local.ui.ActivityLocalBook.class,
				new android.content.Intent().putExtra("openPath", d.getAbsolutePath())).setup().get();
		android.widget.ListView list = screen.findViewById(com.vellelor.iReaderFree.R.id.file_browser_list_id);
		for (int i = 0; i < 1000 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(20);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(((FileItem) list.getAdapter().getItem(0)).isDirectory());
		assertEquals(d.getAbsolutePath() + "/", ((android.widget.TextView) screen.findViewById(com.vellelor.iReaderFree.R.id.local_path)).getText().toString());

		screen.findViewById(com.vellelor.iReaderFree.R.id.file_selected_all_btn).performClick();
		screen.findViewById(com.vellelor.iReaderFree.R.id.file_add2shelf_btn).performClick();
		DBAdapter db = DBAdapter.getInstance();
		for (int i = 0; i < 1000 && !"已导入 2 本书".equals(MessageHubTest.toastText()); i++) {
			Thread.sleep(20);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
		assertNotNull(db.queryBook(a.getAbsolutePath()));
		assertNotNull(db.queryBook(b.getAbsolutePath()));
		assertEquals("已导入 2 本书", MessageHubTest.toastText());
	}
}
