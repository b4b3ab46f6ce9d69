package com.torbedor.iReader.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.http.HttpPlumbingTest.await;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

/** Online file downloads (Download on HttpChannel): resuming a partial file, and what a failure leaves. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private static final String BOOK = "The River Road\nA. Lin\n\nA boatman carries letters down a long river.\n";

	/** A download that reports its end. */
	static class Watched extends Download {
		final CountDownLatch done = new CountDownLatch(1);
		volatile boolean failed;

		@Override
		protected void onError() {
			failed = true;
			done.countDown();
		}

		@Override
		protected void onFinish() {
			super.onFinish();
			done.countDown();
		}
	}

	private static File target(String name) {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		f.getParentFile().mkdirs();
		return f;
	}

	@Test
	public void aPartialFileIsResumedFromWhereItEnds() throws Exception {
		LocalServer.start();
		File file = target("river.txt");
		Files.write(new File(Download.createTmpPathName(file.getPath())).toPath(), BOOK.substring(0, 9).getBytes(StandardCharsets.UTF_8));
		Watched dl = new Watched();
		dl.init(URL.URL_BASE_PHP + "/store/book/file?bid=1001", file.getPath(), 0, true);
		assertEquals(9, dl.getDownloadInfo().fileCurrSize);
		dl.start();
		assertTrue(dl.done.await(20, TimeUnit.SECONDS));
		assertFalse(dl.failed);
		assertEquals(BOOK, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(Download.createTmpPathName(file.getPath())).exists());
		assertEquals(BOOK.length(), dl.getDownloadInfo().fileTotalSize);
		assertEquals(Download.STATUS_FINISH, dl.getRunStatus());
	}

	@Test
	public void aMissingFileFailsAndLeavesNothingAtThePath() throws Exception {
		LocalServer.start();
		File file = target("missing.txt");
		Watched dl = new Watched();
		dl.init(URL.URL_BASE_PHP + "/store/book/file?bid=9", file.getPath(), 0, true);
		dl.start();
		assertTrue(dl.done.await(20, TimeUnit.SECONDS));
		assertTrue(dl.failed);
		assertFalse(file.exists());
	}

	@Test
	public void aBadAddressIsAnErrorEventAndACancelledChannelStaysQuiet() throws Exception {
		LocalServer.start();
		List<String> events = new CopyOnWriteArrayList<>();
		HttpChannel bad = new HttpChannel();
		bad.setOnHttpEventListener((c, event, msg) -> events.add(event + ":" + msg));
		bad.getUrlString("not an address");
		assertEquals("[0:bad url]", events.toString());
		events.clear();
		HttpChannel cancelled = new HttpChannel();
		cancelled.setOnHttpEventListener((c, event, msg) -> events.add(event + ":" + msg));
		cancelled.getUrlString(URL.URL_BASE_PHP + "/store/book/file?bid=1001");
		cancelled.cancel();
		// a request sent after it is answered after the cancelled one would have reported
		AtomicReference<Object[]> later = new AtomicReference<>();
		HttpChannel witness = new HttpChannel();
		witness.setOnHttpEventListener((c, event, msg) -> later.set(event == HttpChannel.EVENT_STRING ? new Object[]{msg} : later.get()));
		witness.getUrlString(URL.URL_BASE_PHP + "/store/book/file?bid=1001");
		assertTrue(await(later) != null);
		assertTrue(events.toString(), events.isEmpty());
	}
}
