package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import java.util.concurrent.atomic.AtomicReference;

import account.login.AccountRequest;
import kotlin.Unit;
import mine.MineDataFetcher;
import minedata.MineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The welfare draw and the mine tab's data, against the local stand-in of the servers. */
@RunWith(RobolectricTestRunner.class)
public class WelfareDrawTest {

	static void await(AtomicReference<?> ref) throws InterruptedException {
		for (int i = 0; i < 200 && ref.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	static String draw(String act) throws Exception {
		AtomicReference<String> out = new AtomicReference<>();
		java.util.Map<String, String> p = new java.util.LinkedHashMap<>();
		p.put("usr", PluginRely.getUserName());
		p.put("act_id", act);
		PluginRely.addSignParam(p);
		PluginRely.postUrlString(false, PluginRely.appendURLParam(PluginRely.URL_BASE_PHP + "/welfare/push/draw"),
				new DrawListener(e -> { out.set(e); return Unit.INSTANCE; }, () -> { out.set("ok"); return Unit.INSTANCE; }), null, Util.getUrledParamStr(p));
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
}
