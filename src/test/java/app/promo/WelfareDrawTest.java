package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;

import com.torbedor.iReader.DB.SPHelper;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.OpenBookTest;
import com.torbedor.iReader.StartExample;

import java.util.concurrent.atomic.AtomicReference;

import account.login.AccountRequest;
import kotlin.Unit;
import mine.MineDataFetcher;
import minedata.MineData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The welfare draw, the mine tab's data and the reader's VIP tip, against the local stand-in of the servers. */
@RunWith(RobolectricTestRunner.class)
public class WelfareDrawTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void await(AtomicReference<?> ref) throws InterruptedException {
		for (int i = 0; i < 800 && ref.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	static String draw(String act) throws Exception {
		AtomicReference<String> out = new AtomicReference<>();
		ChapterApi.service.drawWelfare(act, () -> { out.set("ok"); return Unit.INSTANCE; }, e -> { out.set(e); return Unit.INSTANCE; });
		await(out);
		return out.get();
	}

	static Object mine() throws InterruptedException {
		AtomicReference<Object> out = new AtomicReference<>();
		new MineDataFetcher(new MineDataFetcher.Callback2() {
			public void onSuccess(MineData response) { out.set(response); }
			public void onFail(Exception e) { out.set(e); }
		}).fetch();
		await(out);
		return out.get();
	}

	@Test
	public void drawCountsOncePerActivityAndShowsOnTheMineTab() throws Exception {
		StartExample.startApp();
		AccountRequest.saveAccount("reader1", "sid1", "u1");
		assertEquals("ok", draw("spring"));
		assertTrue(draw("spring").contains("1001"));
		Object data = mine();
		assertEquals(1, ((MineData) data).body.getInt("drawn"));
	}

	/** Signed in at the start, the discover tab tips the VIP tab with the cheapest plan; a tap keeps the time. */
	@Test
	public void theVipTabTipShowsTheCheapestPlan() throws Exception {
		AccountRequest.saveAccount("reader3", "sid3", "u3");
		StartExample.startApp();
		String key = "vip_tab_channel_content_reader3";
		for (int i = 0; i < 800 && SPHelper.getInstance().getString(key, "").isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(25);
		}
		assertEquals("12元起", SPHelper.getInstance().getString(key, ""));
		PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(tip.isShowing());
		tip.getContentView().performClick();
		assertFalse(tip.isShowing());
		assertTrue(SPHelper.getInstance().getLong("vip_tab_channel_reader3", 0) > 0);
	}

	@Test
	public void refusedAnswersReachTheErrorPaths() throws Exception {
		StartExample.startApp();
		AccountRequest.saveAccount("reader2", "sid2", "u2");
		// a draw from an address nobody serves fails as a network error
		AtomicReference<String> out = new AtomicReference<>();
		new DrawListener(e -> { out.set(e); return Unit.INSTANCE; }, () -> Unit.INSTANCE).onHttpEvent(0, null);
		assertEquals("HTTP_EVENT_ON_ERROR", out.get());
		// a server code other than 0 is a refusal, not data
		try {
			new MineData("{\"code\":403,\"msg\":\"bad sign\"}");
			throw new AssertionError("accepted a refusal");
		} catch (com.torbedor.iReader.exception.JSONCodeException e) {
			assertEquals(403, e.code);
		}
	}

	/** A store book whose later chapters cost opens from the shelf with the book-init tip over the page. */
	@Test
	public void aPricedStoreBookOpensWithTheVipTip() throws Exception {
		Activity_BookBrowser_TXT reader = OpenBookTest.openFromShelf(OpenBookTest.twoChapters(tmp), 1001);
		android.widget.TextView tip = reader.getReadFragment().getVipBookToastView();
		for (int i = 0; i < 800 && tip.getVisibility() != android.view.View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(25);
		}
		assertEquals("第4章起VIP会员免费读", tip.getText().toString());
	}
}
