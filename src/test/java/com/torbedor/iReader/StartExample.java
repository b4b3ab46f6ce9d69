package com.torbedor.iReader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.bookshelf.sync.AppStatus;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import server.LocalServer;

/**
 * The start command (README): plays the host's part. Robolectric creates the Application from the
 * manifest; this starts the local stand-in of the app's servers, launches the launcher, agrees to the privacy dialog as a user would, follows the
 * intent to the main screen and prints which activity and which tab is showing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	/** The controllers of the last start, for tests that drive the screens' life cycle. */
	public static ActivityController<WelcomeActivity> welcome;
	public static ActivityController<ActivityBookShelf> shelf;

	/** Launches WelcomeActivity, agrees to the privacy dialog and returns the main screen it opens. */
	public static ActivityBookShelf startApp() {
		// A shelf that an earlier test opened went with that test's environment, undestroyed.
		ActivityBookShelf.isBookShelfActive = false;
		LocalServer.start();
		onWifi();
		welcome = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		idle();
		Dialog privacy = ShadowDialog.getLatestDialog();
		// A restart finds the consent given and maybe another dialog of the last session.
		if (privacy != null && privacy.isShowing() && privacy.findViewById(R.id.tv_agreement_agree) != null) {
			privacy.findViewById(R.id.tv_agreement_agree).performClick();
		}
		Intent next = null;
		// WelcomeActivity's init thread hands over to the shelf when its work is done (real time).
		for (int i = 0; i < 400 && next == null; i++) {
			idle();
			next = shadowOf(welcome.get()).getNextStartedActivity();
			if (next == null) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		if (next == null) {
			throw new IllegalStateException("WelcomeActivity opened no screen");
		}
		shelf = Robolectric.buildActivity(ActivityBookShelf.class, next).setup();
		return shelf.get();
	}

	/** startApp(), then lets the shelf route its start intent (50 ms after it is made): one sent sooner was routed twice. */
	public static ActivityBookShelf startAppSettled() {
		ActivityBookShelf started = startApp();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return started;
	}

	/** The device is on WiFi (Robolectric's default network is a mobile one with no APN name). */
	static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void start() {
		ActivityBookShelf shelf = startApp();
		MainTabFragment tabs = shelf.mainTabFragment;
		System.out.println("Showing: " + shelf.getClass().getName());
		System.out.println("Tab " + AppStatus.currentTab + ": " + tabs.getCurrentFragment().getClass().getName());
	}
}
