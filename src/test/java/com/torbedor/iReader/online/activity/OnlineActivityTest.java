package com.torbedor.iReader.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.URL;
import com.vellelor.iReader.data.AppState;
import com.vellelor.iReader.data.UserData;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older store screen (OnlineAcivity): its tabs, the login its pages ask for, and payment. */
@RunWith(RobolectricTestRunner.class)
public class OnlineActivityTest {

	private static OnlineAcivity openStore() {
		StartExample.startApp();
		UserData.lastBookPath = "";
		OnlineAcivity store = Robolectric.buildActivity(OnlineAcivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return store;
	}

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
	public void storeOpensItsHomeAndTheSearchTabFindsByName() throws Exception {
		OnlineAcivity store = openStore();
		String home = shadowOf(store.webView).getLastLoadedUrl();
		assertEquals(AppState.encodeUrl(URL.URL_BASE_PHP + "/store/u/p/book.php?key=4B4"), home);
		BottomGridView tabs = (BottomGridView) ((LinearLayout) store.layout.getChildAt(2)).getChildAt(0);
		tabs.performItemClick(tabs.getChildAt(4), 4, 4);
		assertEquals(4, UserData.pendingCount);
		assertTrue(shadowOf(store.webView).getLastLoadedUrl().contains("/store/u/p/search.php?key=1S1"));
		try (Response r = new OkHttpClient().newCall(new Request.Builder()
				.url(URL.URL_BASE_PHP + "/store/u/p/search.php?key=1S1&q=river").build()).execute()) {
			String page = r.body().string();
			assertTrue(page, page.contains("The River Road") && !page.contains("Night Market"));
		}
	}

	@Test
	public void collectingAsksForLoginAndCollectsOnceLoggedIn() throws Exception {
		OnlineAcivity store = openStore();
		store.sendBroadcast(new Intent("com.vellelor.iReader.online.collect.login")
				.putExtra("CollectUrl", URL.URL_BASE_PHP + "/store/book/detail?bid=1002"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent tip = shadowOf(store).getNextStartedActivity();
		assertEquals(TipToLoginActivity.class.getName(), tip.getComponent().getClassName());
		TipToLoginActivity tipScreen = Robolectric.buildActivity(TipToLoginActivity.class, tip).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(tipScreen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		assertEquals(AppState.encodeUrl(URL.URL_BASE_PHP + "/store/u/p/login.php"), shadowOf(loginScreen.webView).getLastLoadedUrl());
		loginScreen.webView.mTorbeDorJS.do_command(new JSONObject().put("Action", "register")
				.put("Data", new JSONObject().put("UserName", "wu").put("Password", "market1").toString()).toString());
		await("com.vellelor.iReader.online.login.success");
		// the screen's receiver runs on the main thread after the broadcast is listed
		for (int i = 0; i < 400 && !loginScreen.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(loginScreen.isFinishing());
		assertEquals("collected", await("com.vellelor.iReader.online.collect.ok").getStringExtra("Message"));
	}

	@Test
	public void paymentAnswersUnpaid() {
		OnlineAcivity store = openStore();
		store.sendBroadcast(new Intent("com.torbedor.ireader.pay.alipay"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(store.getString(com.vellelor.iReaderFree.R.string.online_not_paid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feeDialogConfirmStartsTheDownloadAndBackDeclines() throws Exception {
		StartExample.startApp();
		Intent tip = new Intent().putExtra("action", "com.vellelor.iReader.online.down.fee.tip").putExtra("msg.alert.fee.msg", "2 chapters, 10 coins");
		FeeDialogActivity fee = Robolectric.buildActivity(FeeDialogActivity.class, tip).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("2 chapters, 10 coins", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("com.torbedor.ireader.progress.start");
		assertTrue(fee.isFinishing());
		android.content.SharedPreferences prefs = fee.getApplicationContext().getSharedPreferences("online_settings", 0);
		assertTrue(prefs.getBoolean("FeeTip", false));
		FeeDialogActivity again = Robolectric.buildActivity(FeeDialogActivity.class, tip).setup().get();
		again.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		assertTrue(!prefs.getBoolean("FeeTip", true));
	}

	@Test
	public void aStoreLeftAndResumedTakesEachBroadcastOnce() {
		StartExample.startApp();
		UserData.lastBookPath = "";
		OnlineAcivity store = Robolectric.buildActivity(OnlineAcivity.class).setup().pause().resume().get();
		int toasts = ShadowToast.shownToastCount();
		store.sendBroadcast(new Intent("com.torbedor.ireader.pay.alipay"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount() - toasts);
	}
}
