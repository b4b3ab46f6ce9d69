package com.torbedor.iReader.online.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.URL;
import com.vellelor.iReader.book.BookInfo;
import com.vellelor.iReader.data.AppContext;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReader.db.BookDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store pages' JS bridge (TorbeDorJS): the commands a page sends and what comes back. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
	private CustomWebView web;

	@Before
	public void start() {
		StartExample.startApp();
		AppContext.context = RuntimeEnvironment.getApplication();
		web = new CustomWebView(RuntimeEnvironment.getApplication(), (android.util.AttributeSet) null);
		UserData.lastBookPath = "";
	}

	private void command(String action, JSONObject data) throws Exception {
		web.mTorbeDorJS.do_command(new JSONObject().put("Action", action).put("Data", data.toString()).toString());
	}

	/** Waits for a broadcast with the action and returns it. */
	private static Intent await(String action) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// a copy: other threads add to the list while it is read
			Intent[] sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0]);
			for (Intent in : sent) {
				if (action.equals(in.getAction())) {
					return in;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + action);
	}

	@Test
	public void registerThenThePageGetsTheUserInItsParameters() throws Exception {
		command("register", new JSONObject().put("UserName", "lin").put("Password", "secret1"));
		await("com.vellelor.iReader.online.login.success");
		assertEquals("lin", UserData.lastBookPath);
		web.mTorbeDorJS.init();
		shadowOf(Looper.getMainLooper()).idle();
		String js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:getParam('") && js.endsWith("&usr=lin&rgt=1')"));
	}

	@Test
	public void downloadPutsTheBookInTheBooksFolderAndTheDatabase() throws Exception {
		command("download", new JSONObject().put("DownloadType", 1).put("FileName", "river.txt")
				.put("Url", URL.URL_BASE_PHP + "/store/book/file?bid=1001"));
		Intent done = await("com.vellelor.iReader.online.req.ok");
		assertEquals("river.txt", done.getStringExtra("Message"));
		File book = new File(UserData.booksDir + "river.txt");
		assertTrue(book.length() > 0);
		BookInfo info = new BookInfo();
		assertTrue(new BookDatabase(RuntimeEnvironment.getApplication()).loadBookInfo(book.getPath(), info));
		assertEquals("river", info.title);
	}

	@Test
	public void theFileNameThePageAsksTheBridgeForDownloads() throws Exception {
		String url = URL.URL_BASE_PHP + "/store/book/file?bid=1001";
		String name = web.mTorbeDorJS.getFileName(url);
		command("download", new JSONObject().put("DownloadType", 0).put("FileName", name).put("Url", url));
		assertEquals(name, await("com.vellelor.iReader.online.req.ok").getStringExtra("Message"));
		assertTrue(new File(UserData.booksDir + name).length() > 0);
	}

	@Test
	public void aFileNameOutsideTheBooksFolderIsRefused() throws Exception {
		command("download", new JSONObject().put("DownloadType", 0).put("FileName", "../escape.txt")
				.put("Url", URL.URL_BASE_PHP + "/store/book/file?bid=1001"));
		await("com.torbedor.ireader.progress.stop");
		Thread.sleep(200);
		assertFalse(new File(UserData.booksDir + "../escape.txt").exists());
	}

	@Test
	public void wrongPasswordFailsAndCollectingAsksForLogin() throws Exception {
		command("login", new JSONObject().put("UserName", "nobody").put("Password", "x"));
		await("com.vellelor.iReader.online.login.fail");
		command("collect", new JSONObject().put("BookId", "1001"));
		await("com.vellelor.iReader.online.collect.login");
	}

	@Test
	public void rechargeAnswersUnpaid() throws Exception {
		command("recharge", new JSONObject().put("Amount", 10));
		await("com.torbedor.ireader.pay.fail");
	}

	@Test
	public void confirmingADeleteBeforeAnyDownloadEndsQuietly() throws Exception {
		final List<Throwable> failed = new ArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed.add(e));
		try {
			Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
			web.alertDelete(true);
			// the delete runs on a thread of its own: wait for the threads started since
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t)) {
					t.join(20000);
				}
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertTrue(failed.toString(), failed.isEmpty());
	}
}
