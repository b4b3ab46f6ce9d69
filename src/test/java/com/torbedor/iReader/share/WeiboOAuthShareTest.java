package com.torbedor.iReader.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.share.sina.SinaAuthActivity;
import com.vellelor.iReaderFree15.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The older Weibo share: the edit screen asks for an authorization first, then posts the text. */
@RunWith(RobolectricTestRunner.class)
public class WeiboOAuthShareTest {

	private static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	@Test
	public void firstShareAuthorizesThenPosts() throws Exception {
		ActivityBookShelf shelf = StartExample.startApp();
		ActivityShareEdit edit = Robolectric.buildActivity(ActivityShareEdit.class, new Intent(shelf, ActivityShareEdit.class)
				.putExtra(ActivityShareEdit.ShareTextKey, "a good book").putExtra(ActivityShareEdit.ShareTextKind, ActivityShareEdit.menu_sina))
				.setup().get();
		edit.findViewById(R.id.btnShare).performClick();
		Intent auth = shadowOf(edit).getNextStartedActivity();
		assertEquals(SinaAuthActivity.class.getName(), auth.getComponent().getClassName());

		SinaAuthActivity page = Robolectric.buildActivity(SinaAuthActivity.class, auth).setup().get();
		WebView web = findWebView(page.getWindow().getDecorView());
		// the user agrees on the page: it sends the browser back to the app's address
		OkHttpClient http = new OkHttpClient.Builder().followRedirects(false).build();
		String location;
		try (Response r = http.newCall(new Request.Builder().url(shadowOf(web).getLastLoadedUrl()).build()).execute()) {
			location = r.header("Location");
		}
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location));
		assertTrue(page.isFinishing());
		assertTrue(edit.isFinishing());

		String token = location.substring(location.indexOf("access_token=") + 13, location.indexOf('&'));
		int posted = 0;
		for (int i = 0; i < 400 && posted == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try (Response r = http.newCall(new Request.Builder().url(URL.URL_SHARE_BASE + "/2/statuses/user_timeline.json?access_token=" + token).build()).execute()) {
				posted = new JSONObject(r.body().string()).getJSONArray("body").length();
			}
			Thread.sleep(50);
		}
		assertEquals(1, posted);
	}
}
