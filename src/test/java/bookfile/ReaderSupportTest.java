package bookfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.tools.FILE;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import recommend.RecommendHolder;
import server.LocalServer;

/** Reader support rules: whole-book chapter downloads and the pace of chapter-end recommendations. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSupportTest {

	@Test
	public void aWholeBookDownloadFetchesTheMissingChaptersToTheLastAndStopsOnAFailure() throws Exception {
		LocalServer.start();
		FILE.writeFile("kept".getBytes(), PATH.getChapPathName(1002, 39));
		CountDownLatch done = new CountDownLatch(1);
		BookFileManager m = BookFileManager.getInstance();
		m.attachListener((p, completed) -> {
			if (completed) done.countDown();
		});
		m.queueDownload(1002, 38, "stone.ebk", 40);
		assertTrue(m.isDownloading("stone.ebk"));
		assertTrue(done.await(20, TimeUnit.SECONDS));
		assertFalse(m.isFileInUse("stone.ebk"));
		assertTrue(FILE.read(PATH.getChapPathName(1002, 40)).contains("40"));
		assertEquals("kept", FILE.read(PATH.getChapPathName(1002, 39)));

		m.queueDownload(9999, 1, "none.ebk", 2);
		for (int i = 0; i < 400 && m.isDownloading("none.ebk"); i++) Thread.sleep(100);
		assertFalse(m.isDownloading("none.ebk"));
		assertTrue(m.isFileInUse("none.ebk"));
		m.cancelDownload("none.ebk");
		assertFalse(m.isFileInUse("none.ebk"));
	}

	@Test
	public void aBookIsRecommendedAtTheEndOfEveryIntervalThChapterCyclingThroughTheList() {
		ChapterRec.LocalBookRecommendBean bean = JSON.parseObject("{\"chapterInterval\":3,\"books\":[{\"id\":7},{\"id\":8}]}", ChapterRec.LocalBookRecommendBean.class);
		assertNull(RecommendHolder.getBookForChapter(4, bean));
		assertEquals(7, RecommendHolder.getBookForChapter(2, bean).id);
		assertEquals(8, RecommendHolder.getBookForChapter(5, bean).id);
		assertEquals(7, RecommendHolder.getBookForChapter(8, bean).id);
	}
}
