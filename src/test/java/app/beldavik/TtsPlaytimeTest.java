package app.beldavik;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.read.Book.BookItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.login.AccountRequest;
import analytics.StatsReporter;
import app.tts.playback.BookFileUtils;
import app.tts.playback.ReadStatistics;
import book.Book;

/** Listening time: pausing reading aloud reports the time listened with the book and chapter being read aloud. */
@RunWith(RobolectricTestRunner.class)
public class TtsPlaytimeTest {

	@Test
	public void pauseReportsTheListenedBookAndChapter() throws Exception {
		AccountRequest.saveAccount("listener1", "sid1", "u1");
		SPHelperTemp.getInstance().setBoolean("net_warn_disagree_key", true);
		StartExample.startApp();
		BookItem item = new BookItem();
		item.mBookID = 77;
		BookFileUtils holder = new BookFileUtils();
		holder.session = new ReadStatistics();
		holder.session.book = new Book(item);
		holder.session.setPosition(core.createPosition(3, 0, false));
		BookFileUtils.setCurrent(holder);
		TtsPlaytimeTracker.Companion.onTtsPlay("否", true);
		TtsPlaytimeTracker.Companion.onTtsPause("是", false);
		StatsReporter.flush();
		JSONObject p = AnalyticsUploadTest.uploaded("tts_playtime", "listener1").getJSONObject("properties");
		assertEquals(77, p.getInt("page_key"));
		assertEquals(4, p.getInt("cid"));
		assertEquals("是", p.getString("is_background_play"));
		BookFileUtils.clearCurrent();
	}
}
