package com.torbedor.iReader.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The font and skin downloads: the list from the server kept in downloadlist, and one file downloaded. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadManagerTest {
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void aListedFontIsKeptAndDownloaded() throws Exception {
		StartExample.startApp();
		FileDownloadManager fdm = FileDownloadManager.getInstance();
		fdm.init();
		fdm.startUpdateList(FileDownload.FILE_TYPE_FONT);
		waitFor(() -> fdm.getDownloadList(FileDownload.FILE_TYPE_FONT).size() == 2);
		ArrayList<FILE_DOWNLOAD_DB_ITEM> fonts = fdm.getDownloadList(FileDownload.FILE_TYPE_FONT);
		String kai = PATH.getFontDir() + "kai.ttf";
		assertEquals(kai, fonts.get(0).filePathName);
		assertEquals("Kai", fonts.get(0).showName);
		waitFor(() -> FILE.isExist(PATH.getFontDir() + "song.png"));
		// The listed "../outside.ttf" would land outside the font folder: it is left out.
		assertEquals(2, fdm.getDownloadList(FileDownload.FILE_TYPE_FONT).size());

		fdm.changeTaskStatus(kai);
		waitFor(() -> fdm.getDownloadItem(kai).status == Download.STATUS_FINISH);
		assertTrue(FILE.getSize(kai) > 1024);

		// What the next start reads back from the table: the list and the finished file.
		fdm.init();
		assertEquals(Download.STATUS_FINISH, fdm.getDownloadItem(kai).status);
		assertEquals(fdm.getDownloadItem(kai).fileTotalSize, (int) FILE.getSize(kai));
		assertEquals(0, fdm.getDownloadList(FileDownload.FILE_TYPE_SKIN).size());
		Cursor c = DBAdapter.getInstance().queryDownload("type = 1", null);
		assertEquals(2, c.getCount());
		c.close();
	}
}
