package app.cloud;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloudsync2.CloudShelfSyncTest;
import server.ShelfSyncCloudRoutes;

/** The notes cloud sync sends only the notes the cloud lacks or holds in an older version. */
@RunWith(RobolectricTestRunner.class)
public class NotesSyncTest {

	private static void highlight(BookItem book, String start, String end, long time, String summary) {
		BookHighLight h = new BookHighLight();
		h.bookId = book.mID;
		h.positionS = start;
		h.positionE = end;
		h.style = time;
		h.summary = summary;
		DBAdapter.getInstance().insertHighLight(h);
	}

	@Test
	public void onlyNotesNewerThanTheCloudsAreSent() throws Exception {
		CloudShelfSyncTest.signIn("p4-notes");
		StartExample.startApp();
		BookItem book = CloudShelfSyncTest.onShelf(4201, "Noted");
		highlight(book, "a", "b", 1000, "older here");
		highlight(book, "c", "d", 3000, "new here");
		String user = Account.getInstance().getUserName();
		ShelfSyncCloudRoutes.Cloud cloud = ShelfSyncCloudRoutes.cloud(user);
		Map<String, JSONObject> kept = new LinkedHashMap<>();
		kept.put("4201_ab", new JSONObject().put("uniquecheck", "4201_ab").put("marktime", 2000).put("summary", "from cloud"));
		Map<String, Map<String, JSONObject>> kinds = new HashMap<>();
		kinds.put("booknotes", kept);
		synchronized (ShelfSyncCloudRoutes.class) {
			cloud.notes.put("4201", kinds);
		}
		ArrayList<Long> ids = new ArrayList<>();
		ids.add(book.mID);
		new BookSyncTask(ids, URL.URL_CLOUD_NOTES_UPLOAD, user, Account.getInstance().getSessionId(), user, null).start();
		CloudShelfSyncTest.waitUntil(() -> {
			synchronized (ShelfSyncCloudRoutes.class) {
				return kept.containsKey("4201_cd");
			}
		});
		synchronized (ShelfSyncCloudRoutes.class) {
			assertEquals("new here", kept.get("4201_cd").optString("summary"));
			assertEquals("from cloud", kept.get("4201_ab").optString("summary"));
		}
	}
}
