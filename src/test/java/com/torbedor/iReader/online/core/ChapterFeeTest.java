package com.torbedor.iReader.online.core;

import static com.torbedor.iReader.online.FileDownloadManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chapter downloads behind their fee: a free chapter comes down, a priced one waits or stops the caching. */
@RunWith(RobolectricTestRunner.class)
public class ChapterFeeTest {
	private final ChapDownloadManager chaps = ChapDownloadManager.getInstance();

	@Before
	public void setUp() {
		StartExample.startApp();
		FeeManager.getInstance().init();
		chaps.init();
	}

	@Test
	public void aFreeChapterIsDownloadedAtOnce() throws Exception {
		String path = chaps.startTask(1001, 1, ChapDownloadManager.CHAP_DOWNLOAD_TYPE_NOW);
		assertEquals(PATH.getChapPathName(1001, 1), path);
		waitFor(() -> FILE.isExist(path));
		assertTrue(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).startsWith("The River Road\n\n2\n"));
		waitFor(() -> !chaps.isHaveTask(path));
		assertEquals("", FeeManager.getInstance().getCurrFeeKey());
	}

	@Test
	public void aPricedChapterWaitsForPayment() throws Exception {
		FeeManager fees = FeeManager.getInstance();
		String path = chaps.startTask(1001, 5, ChapDownloadManager.CHAP_DOWNLOAD_TYPE_NOW);
		waitFor(() -> path.equals(fees.getCurrFeeKey()));
		assertFalse(fees.isCurrFeeSuccess());
		assertFalse(FILE.isExist(path));
		fees.cancelCurrDownloadTask();
		assertFalse(chaps.isHaveTask(path));

		// Paid (the pay path reports it): the chapter comes down.
		String paid = chaps.startTask(1001, 6, ChapDownloadManager.CHAP_DOWNLOAD_TYPE_NOW);
		// the order's answer gives the fee the chapter's address
		waitFor(() -> paid.equals(fees.getCurrFeeKey()) && org.robolectric.util.ReflectionHelpers.getField(fees.getCurrFee(), "mDownloadURL") != null);
		assertFalse(FILE.isExist(paid));
		fees.setCurrFeeSuccess();
		fees.startCurrDownloadTask();
		waitFor(() -> FILE.isExist(paid));
	}

	@Test
	public void aPricedCachedChapterStopsTheCaching() throws Exception {
		String path = chaps.startTask(1002, 6, ChapDownloadManager.CHAP_DOWNLOAD_TYPE_CACHE);
		waitFor(() -> chaps.getBookMinFeeChapID(1002) == 6);
		waitFor(() -> !chaps.isHaveTask(path));
		assertFalse(FILE.isExist(path));
	}
}
