package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import share.ShareConfig;

/** The HTTP channel the older callers use, and the HTTPS upgrade of the start config. */
@RunWith(RobolectricTestRunner.class)
public class HttpPlumbingTest {

	public static Object[] await(AtomicReference<Object[]> got) throws InterruptedException {
		for (int i = 0; i < 800 && got.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return got.get();
	}

	@Test
	public void aChannelGetsAndPostsThroughTheServer() throws Exception {
		StartExample.startApp();
		AtomicReference<Object[]> got = new AtomicReference<>();
		BaseHttpChannel channel = new HttpPostRequest((what, msg) -> got.set(new Object[]{what, msg}));
		Map<String, String> form = new HashMap<>();
		form.put("usr", "");
		form.put("resourceIds", "f_CFC3CAE08EF7482CBE405C124490D1D6");
		form.put("timestamp", "1");
		PluginRely.addSignParam(form);
		channel.getWithHeaders(PluginRely.URL_BASE_PHP + "/zyboot/ab/check", new HashMap<>(), form);
		Object[] answer = await(got);
		assertEquals(5, answer[0]);
		assertEquals(0, new JSONObject((String) answer[1]).getInt("code"));
		// the host was looked up through the app's resolver, which keeps the answer
		assertTrue(HostResolver.getResolvedCache().containsKey(Uri.parse(PluginRely.URL_BASE_PHP).getHost()));
		// a posted text body carries the form in the query; a path nobody serves fails as event 0
		got.set(null);
		channel.post(PluginRely.URL_BASE_PHP + "/nowhere", "{}", form);
		assertEquals(0, await(got)[0]);
		assertTrue(channel.errorResult.message.contains("404"));
	}

	@Test
	public void onlyListedHostsAreUpgraded() {
		StartExample.startApp();
		assertEquals("http://a.test/x", UrlUtils.upgradeToHttps("http://a.test/x"));
		SPHelperTemp.getInstance().setString(ShareConfig.SP_KEY, "{\"httpsUpgrade\":{\"enabled\":true,\"hosts\":[\"a.test\"]}}");
		assertEquals("https://a.test/x", UrlUtils.upgradeToHttps("http://a.test/x"));
		assertEquals("http://b.test/x", UrlUtils.upgradeToHttps("http://b.test/x"));
		assertEquals("javascript:go()", UrlUtils.upgradeToHttps("javascript:go()"));
		assertNull(UrlUtils.upgradeToHttps(""));
		SPHelperTemp.getInstance().setString(ShareConfig.SP_KEY, "{\"httpsUpgrade\":{\"enabled\":false,\"hosts\":[\"a.test\"]}}");
		assertTrue(UrlUtils.upgradeToHttps("http://a.test/x").startsWith("http:"));
	}
}
