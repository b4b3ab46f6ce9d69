package app.beldavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.StartExample;

import org.json.JSONObject;

import java.util.ArrayList;

import analytics.StatsReporter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.login.AccountRequest;
import server.ServicesRoutes;

import com.torbedor.ReadComponent.ReadModule.ui.OpenBookTest;

/** The statistics upload: the start report and the reading tracker's events reach the log server. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {

	static JSONObject uploaded(String event, String user) throws InterruptedException {
		for (int i = 0; i < 800; i++) {
			for (JSONObject e : ServicesRoutes.uploadedEvents()) {
				if (event.equals(e.optString("event")) && user.equals(e.optString("user"))) {
					return e;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return null;
	}

	@Test
	public void aLauncherStartIsUploaded() throws Exception {
		// a signed-in user who once turned the privacy terms down is asked again, and agrees
		AccountRequest.saveAccount("starter1", "sid1", "u1");
		SPHelperTemp.getInstance().setBoolean("net_warn_disagree_key", true);
		StartExample.startApp();
		JSONObject e = uploaded("init_app", "starter1");
		assertEquals("1580", e.getJSONObject("properties").getString("pointId"));
	}

	@Test
	public void theSourceFollowsTheIntent() throws Exception {
		StartExample.startApp();
		AppStartReporter.Companion c = AppStartReporter.Companion;
		Intent push = new Intent().putExtra("data", "{\"url\":\"ireader://x?startFrom=news\"}");
		JSONObject p = c.buildInitAppEvent(AppStartReporter.START_PUSH, push, false);
		assertEquals("push", p.getString("start_source"));
		assertEquals("news", p.getString("source_desc"));
		JSONObject link = c.buildInitAppEvent(AppStartReporter.START_DEEPLINK,
				new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("ireader://open?start_from=ad")), false);
		assertEquals("ad", link.getString("source_desc"));
		assertEquals("other", c.buildInitAppEvent(-1, new Intent(), false).getString("start_source"));
		// a malformed push payload is not swallowed
		try {
			c.buildInitAppEvent(AppStartReporter.START_PUSH, new Intent().putExtra("data", "{"), false);
			throw new AssertionError("accepted a broken payload");
		} catch (Exception expected) {
			assertTrue(expected instanceof org.json.JSONException);
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void openingABookUploadsTheReadingEntry() throws Exception {
		AccountRequest.saveAccount("reader8", "sid8", "u8");
		SPHelperTemp.getInstance().setBoolean("net_warn_disagree_key", true);
		OpenBookTest.openFromShelf(OpenBookTest.twoChapters(tmp), 12001);
		JSONObject p = uploaded("enter_read_page", "reader8").getJSONObject("properties");
		assertEquals("12001", p.getJSONArray("bookInfo").getJSONObject(0).getString("book_id"));
	}

	@Test
	public void readingEventsAreUploadedWithTheirBook() throws Exception {
		AccountRequest.saveAccount("reader9", "sid9", "u9");
		SPHelperTemp.getInstance().setBoolean("net_warn_disagree_key", true);
		StartExample.startApp();
		ArrayList<Contents> contents = new ArrayList<>();
		contents.add(new Contents("font", "1", "f1", "menu"));
		ReadingTracker.Companion.reportReadContentClick("top", "42", contents, json -> {
			throw new IllegalStateException("an extension that fails does not stop the event");
		});
		ReadingTracker.Companion.reportReadContentClick("top", null, contents, json -> {
			try {
				json.put("position", "bottom");
			} catch (org.json.JSONException e) {
				throw new IllegalStateException(e);
			}
			return kotlin.Unit.INSTANCE;
		});
		StatsReporter.flush();
		JSONObject first = uploaded("click_read_content", "reader9").getJSONObject("properties");
		assertEquals("42", first.getString("page_key"));
		assertEquals("f1", first.getJSONArray("contents").getJSONObject(0).getString("content_id"));
		JSONObject second = null;
		for (int i = 0; i < 800 && second == null; i++) {
			for (JSONObject e : ServicesRoutes.uploadedEvents()) {
				if ("bottom".equals(e.optJSONObject("properties").optString("position"))) {
					second = e.getJSONObject("properties");
				}
			}
			Thread.sleep(25);
		}
		assertEquals(0, second.getInt("page_key"));
		assertTrue(!second.has("bookInfo"));
	}
}
