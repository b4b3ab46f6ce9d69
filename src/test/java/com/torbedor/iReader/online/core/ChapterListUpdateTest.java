package com.torbedor.iReader.online.core;

import static com.torbedor.iReader.online.FileDownloadManagerTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;

import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Updating the chapter lists of the shelf's online books: each asks for the chapters after its cache. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListUpdateTest {
	private static BookItem onlineBook(int bookId, int cached) throws Exception {
		BookItem b = new BookItem();
		b.mFile = PATH.getBookDir() + bookId + ".ebk3";
		b.mName = "b" + bookId;
		b.mType = 10;
		b.mBookID = bookId;
		DBAdapter.getInstance().insertBook(b);
		try (FileWriter w = new FileWriter(PATH.getChapListPathName(bookId))) {
			for (int i = 0; i < cached; i++) {
				w.write(i + "||Chapter " + (i + 1) + "\r\n");
			}
		}
		return b;
	}

	private static int newChapters(BookItem b) {
		return DBAdapter.getInstance().queryBook(b.mID).mNewChapCount;
	}

	@Test
	public void onlyTheChaptersAfterTheCacheCountAsNew() throws Exception {
		StartExample.startApp();
		BookItem river = onlineBook(1001, 20);
		BookItem market = onlineBook(1003, 12);
		BookshelfChapListUpdate update = new BookshelfChapListUpdate();
		update.init();
		update.startUpdate();
		waitFor(() -> update.updateCount == 1 && newChapters(river) == 4);
		assertEquals(24, Files.readAllLines(Paths.get(PATH.getChapListPathName(1001))).size());
		assertEquals("23||Chapter 24", Files.readAllLines(Paths.get(PATH.getChapListPathName(1001))).get(23));
		assertEquals(0, newChapters(market));
	}
}
