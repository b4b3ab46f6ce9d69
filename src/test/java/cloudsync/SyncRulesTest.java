package cloudsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cloudsync2.BookShelfCloudManager;
import cloudsync2.CloudShelfSyncTest;

import com.torbedor.iReader.DB.SPHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the cloud shelf sync rests on: when it may run and what an upload answer leaves queued. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

	@Test
	public void autoSyncNeedsASessionAndTheSetting() {
		SPHelper.getInstance().setBoolean("auto_sync_book_shelf", true);
		CloudShelfSyncTest.signIn("");
		assertFalse(BookshelfCloudSync.isAutoSyncBookShelf());
		CloudShelfSyncTest.signIn("p4-rules");
		assertTrue(BookshelfCloudSync.isAutoSyncBookShelf());
		SPHelper.getInstance().setBoolean("auto_sync_book_shelf", false);
		assertFalse(BookshelfCloudSync.isAutoSyncBookShelf());
	}

	@Test
	public void acceptedActionsLeaveTheQueueAndTheVersionIsKept() throws Exception {
		JSONObject queued = new JSONObject().put("add", new JSONArray()
				.put(new JSONObject().put("book_id", "11")).put(new JSONObject().put("book_id", "12")))
				.put("del", new JSONArray()).put("update", new JSONArray());
		SPHelper.getInstance().setString("key_book_sync_action", queued.toString());
		BookshelfCloudSync.handleUploadResult(new JSONObject()
				.put("add", new JSONObject().put("11", 0).put("12", 2)).put("current_version", "7"));
		JSONArray left = BookshelfCloudSync.getActionArray("add");
		assertEquals(1, left.length());
		assertEquals("12", left.getJSONObject(0).getString("book_id"));
		assertEquals("7", BookShelfCloudManager.getInstance().getCloudVersion());
		assertEquals("7", BookShelfCloudManager.getInstance().getUploadVersion());
	}
}
