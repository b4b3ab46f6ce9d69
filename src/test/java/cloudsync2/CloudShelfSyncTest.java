package cloudsync2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import account.login.LoginHelper;

import bookshelf.BookShelfCloudFetcher;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.account.Login.ui.LoginScreenTest;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.GetCodeFragment;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import downloadcallback.DownloadResultListener;
import downloadresult.DownloadUrlResult;
import okhttp3.mockwebserver.MockResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.LocalServer;
import server.ShelfSyncCloudRoutes;

/** The cloud shelf auto-sync: a signed-in user with auto sync on gets the shelf and its local book files sent to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudShelfSyncTest {

	public static void signIn(String user) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("user_name", user)
				.putString("zysid", "z-" + user).commit();
		Account.getInstance().loadAccount(app, null);
	}

	public static BookItem onShelf(int bookId, String name) {
		BookItem b = new BookItem();
		b.mBookID = bookId;
		b.mName = name;
		b.mType = 24;
		b.mFile = "/sdcard/books/" + bookId + ".epub";
		DBAdapter.getInstance().insertBook(b);
		return b;
	}

	/** Runs the main looper until done says so (the sync works on its own threads), at most 20 s. */
	public static void waitUntil(BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Test
	public void autoSyncSendsTheShelfFromTheStart() {
		signIn("p4-auto");
		SPHelper.getInstance().setBoolean("auto_sync_book_shelf", true);
		onShelf(4101, "Cloud Book");
		StartExample.startApp();
		ShelfSyncCloudRoutes.Cloud cloud = ShelfSyncCloudRoutes.cloud("p4-auto");
		waitUntil(() -> cloud.version > 0);
		assertTrue(cloud.books.containsKey("4101"));
		assertEquals("Cloud Book", cloud.books.get("4101").optString("book_name"));
		waitUntil(() -> "1".equals(BookShelfCloudManager.getInstance().getCloudVersion()));
		assertEquals("1", BookShelfCloudManager.getInstance().getCloudVersion());
	}

	@Test
	public void signingInSendsTheShelfToTheNewUsersCloud() throws Exception {
		SPHelper.getInstance().setBoolean("auto_sync_book_shelf", true);
		onShelf(4501, "Signed Book");
		ActivityBookShelf shelf = StartExample.startApp();
		LoginHelper.requireLogin(shelf, null);
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
		GetCodeFragment codePage = LoginScreenTest.askForCode(screen);
		((EditText) codePage.getView().findViewById(R.id.login_code)).setText("123456");
		codePage.getView().findViewById(R.id.login_submit).performClick();
		waitUntil(Account.getInstance()::isLoggedIn);
		ShelfSyncCloudRoutes.Cloud cloud = ShelfSyncCloudRoutes.cloud(Account.getInstance().getUserName());
		waitUntil(() -> cloud.books.containsKey("4501"));
		assertEquals("Signed Book", cloud.books.get("4501").optString("book_name"));
	}

	/** The path of the shelf book of that name once its file is there, else null. */
	private static String fileOf(String name) {
		try (Cursor c = DBAdapter.getInstance().queryBooks("name = ?", null, new String[]{name})) {
			String path = c.moveToFirst() ? c.getString(c.getColumnIndex("path")) : null;
			return path != null && new File(path).isFile() ? path : null;
		}
	}

	/** A signed-in user with the shelf and its local books synced automatically, on Wi-Fi. */
	static void syncLocalBooksOnWifi(String user) {
		signIn(user);
		SPHelper.getInstance().setBoolean("auto_sync_book_shelf", true);
		SPHelper.getInstance().setBoolean("auto_sync_local_book", true);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** A signed-in user's local text book of that name on the shelf, with local books synced; returns its bytes. */
	static byte[] localBookOnShelf(String user, String name) throws Exception {
		syncLocalBooksOnWifi(user);
		byte[] text = ("Chapter 1\n" + name).getBytes(StandardCharsets.UTF_8);
		File file = new File(Files.createTempDirectory(user).toFile(), name + ".txt");
		Files.write(file.toPath(), text);
		BookItem b = new BookItem(file.getAbsolutePath());
		b.mName = name;
		DBAdapter.getInstance().insertBook(b);
		return text;
	}

	static void assertFileInCloud(String user, byte[] text) throws Exception {
		String md5 = ShelfSyncCloudRoutes.md5(text).toUpperCase();
		ShelfSyncCloudRoutes.Cloud cloud = ShelfSyncCloudRoutes.cloud(user);
		waitUntil(() -> cloud.files.containsKey(md5));
		assertArrayEquals(text, cloud.files.get(md5));
	}

	@Test
	public void aLocalBookFileGoesUpToTheCloud() throws Exception {
		byte[] text = localBookOnShelf("p4-up", "Near Book");
		StartExample.startApp();
		assertFileInCloud("p4-up", text);
	}

	/** On mobile data the shelf page asks first (BookShelfFragment marks the shelf as showing); "this time" sends the file. */
	@Test
	public void onMobileDataTheShelfAsksBeforeSendingAFile() throws Exception {
		byte[] text = localBookOnShelf("p4-mobile", "Mobile Book");
		StartExample.startApp();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.auto_sync_traffic_once_agree) != null);
		Util.resetLastClickTime();
		ShadowDialog.getLatestDialog().findViewById(R.id.auto_sync_traffic_once_agree).performClick();
		assertFileInCloud("p4-mobile", text);
	}

	/** A cloud with no space left refuses the shelf's changes; the shelf page shows the cloud-full dialog. */
	@Test
	public void aFullCloudShowsItsDialogOnTheShelf() throws Exception {
		syncLocalBooksOnWifi("p4-full");
		ShelfSyncCloudRoutes.Cloud cloud = ShelfSyncCloudRoutes.cloud("p4-full");
		synchronized (ShelfSyncCloudRoutes.class) {
			cloud.books.put("9", new JSONObject().put("book_id", "9").put("book_name", "Huge").put("book_file_size", ShelfSyncCloudRoutes.QUOTA));
			cloud.version = 1;
		}
		onShelf(4102, "No Room");
		StartExample.startApp();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cloud_volume_full_know_btn) != null);
		View know = ShadowDialog.getLatestDialog().findViewById(R.id.cloud_volume_full_know_btn);
		assertTrue(know.isShown());
		assertFalse(cloud.books.containsKey("4102"));
		Util.resetLastClickTime();
		know.performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aLocalBookOnlyInTheCloudComesBackWithItsFile() throws Exception {
		syncLocalBooksOnWifi("p4-down");
		byte[] text = "Chapter 1\nFar away.".getBytes(StandardCharsets.UTF_8);
		String md5 = ShelfSyncCloudRoutes.md5(text);
		ShelfSyncCloudRoutes.Cloud cloud = ShelfSyncCloudRoutes.cloud(Account.getInstance().getUserName());
		synchronized (ShelfSyncCloudRoutes.class) {
			cloud.books.put("L-7", new JSONObject().put("book_id", "L-7").put("book_name", "Far Book").put("is_local_book", true)
					.put("book_type", 1).put("book_file_id", md5).put("book_file_size", text.length));
			cloud.files.put(md5, text);
			cloud.version = 1;
		}
		StartExample.startApp();
		waitUntil(() -> fileOf("Far Book") != null);
		assertEquals("Chapter 1\nFar away.", new String(Files.readAllBytes(new File(fileOf("Far Book")).toPath()), StandardCharsets.UTF_8));
	}

	/** A sign reply that is not JSON (an error page) fails the upload and the download sign, so their queues move on. */
	@Test
	public void aSignReplyThatIsNotJsonFails() throws Exception {
		LocalServer.start();
		LocalServer.route("/error-page", (req, p) -> new MockResponse().setBody("<html>busy</html>"));
		String upload = URL.URL_GET_FILE_UPLOAD_SIGN, download = URL.URL_GET_FILE_DOWNLOAD_SIGN;
		URL.URL_GET_FILE_UPLOAD_SIGN = URL.URL_GET_FILE_DOWNLOAD_SIGN = System.getProperty("ireader.server") + "/error-page?";
		LinkedBlockingQueue<String> failed = new LinkedBlockingQueue<>();
		DownloadResultListener listener = new DownloadResultListener() {
			public void onSuccess(DownloadUrlResult result) {
				failed.add("success");
			}

			public void onFail(int code, String fileType) {
				failed.add(fileType);
			}
		};
		try {
			new BookShelfCloudFetcher().fetchFileUploadSign("md5", "1", "a.txt", "3", "up", listener);
			waitUntil(() -> !failed.isEmpty());
			assertEquals("up", failed.poll());
			new BookShelfCloudFetcher().fetchFileDownloadSign("1", "md5", "down", listener);
			waitUntil(() -> !failed.isEmpty());
			assertEquals("down", failed.poll());
		} finally {
			URL.URL_GET_FILE_UPLOAD_SIGN = upload;
			URL.URL_GET_FILE_DOWNLOAD_SIGN = download;
		}
	}
}
