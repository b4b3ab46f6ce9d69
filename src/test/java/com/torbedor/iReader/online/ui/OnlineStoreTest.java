package com.torbedor.iReader.online.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.view.widget.MainTabBottomItemView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bookstore tab: the store's home page in the app's own web view, served with the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStoreTest {

	/** The tab bar's button i (other views on the screen carry number tags too). */
	private static View tabButton(View v, int i) {
		if (v instanceof MainTabBottomItemView && Integer.valueOf(i).equals(v.getTag())) {
			return v;
		}
		for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
			View found = tabButton(((ViewGroup) v).getChildAt(c), i);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static BookLibraryFragment openStoreTab() {
		MainTabFragment tabs = StartExample.startApp().mainTabFragment;
		for (int i = 0; i < 5 && !(tabs.getCurrentFragment() instanceof BookLibraryFragment); i++) {
			View tab = tabButton(tabs.getView(), i);
			if (tab != null) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				tab.performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		return (BookLibraryFragment) tabs.getCurrentFragment();
	}

	@Test
	public void storeTabLoadsTheStoreHomeWithTheCatalogue() throws Exception {
		CustomWebView web = openStoreTab().getWebView();
		assertEquals(URL.URL_ONLINE_HOMEPAGE, shadowOf(web).getLastLoadedUrl());
		try (Response home = new OkHttpClient().newCall(new Request.Builder().url(URL.URL_ONLINE_HOMEPAGE).build()).execute()) {
			String page = home.body().string();
			assertTrue(page, page.contains("The River Road") && page.contains("/store/book/detail?bid=1003"));
		}
		try (Response missing = new OkHttpClient().newCall(new Request.Builder().url(URL.URL_BOOK_ONLINE_DETAIL + "9").build()).execute()) {
			assertEquals(404, missing.code());
		}
	}

	@Test
	public void pageEventsReachTheListenerAndTheLastListenerWins() {
		CustomWebView web = new CustomWebView(RuntimeEnvironment.getApplication());
		List<String> first = new ArrayList<>();
		List<String> events = new ArrayList<>();
		web.init((v, what, extra) -> first.add(what + ":" + extra));
		web.init((v, what, extra) -> events.add(what + ":" + extra));
		shadowOf(web).getWebViewClient().onPageStarted(web, "u", null);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Store");
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		shadowOf(web).getWebViewClient().onPageFinished(web, "u");
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", "u");
		assertEquals("[1:u, 4:Store, 5:null, 3:u, 0:u]", events.toString());
		assertTrue(first.isEmpty());
	}
}
