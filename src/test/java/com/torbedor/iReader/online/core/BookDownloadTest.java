package com.torbedor.iReader.online.core;

import static com.torbedor.iReader.online.FileDownloadManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.Download;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Whole-book downloads: the book list keeps a download until it is done, and a new start restores it paused. */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {
	private final EBK3DownloadManager books = EBK3DownloadManager.getInstance();

	@Test
	public void aBookIsListedWhileItDownloads() throws Exception {
		StartExample.startApp();
		FeeManager.getInstance().init();
		books.init();
		String path = PATH.getBookDir() + "river.ebk3";
		books.startTask(1001, path, 0, null, URL.URL_BASE_PHP + "/store/book/file?bid=1001");
		waitFor(() -> !books.isHaveTask(path));
		assertTrue(FILE.getSize(path) > 0);
		BookItem row = DBAdapter.getInstance().queryBook(path);
		assertEquals(1001, row.mBookID);
		assertEquals(0, row.mDownStatus);
	}

	@Test
	public void anUnfinishedDownloadIsRestoredPaused() {
		StartExample.startApp();
		BookItem b = new BookItem();
		b.mFile = PATH.getBookDir() + "salt.ebk3";
		b.mBookID = 1002;
		b.mDownStatus = 1;
		b.mDownUrl = URL.URL_BASE_PHP + "/store/book/file?bid=1002";
		DBAdapter.getInstance().insertBook(b);
		books.init();
		assertEquals(Download.STATUS_PAUSE, books.getDownloadInfo(b.mFile).downloadStatus);
	}
}
