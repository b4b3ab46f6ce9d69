package com.torbedor.iReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import analyticsconst.AnalysisTopics;

import app.bookshelf.sync.AppStatus;
import app.core.EnvConfig;
import app.util.StorageUtils;
import app.widget.CloudSyncGuide;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import privacy.PrivacyDialogs;

/** The app starts from the launcher, takes the user's consent and reaches the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesTheMainScreen() {
		ActivityBookShelf shelf = StartExample.startApp();
		assertTrue(IreaderApplication.isMainProcess);
		assertTrue(PrivacyDialogs.isNetWarnAccepted());
		assertNotNull(shelf.mainTabFragment);
		// The tab it opens on follows the server's A/B groups (the shelf, or the one they assign).
		assertTrue(AppStatus.currentTab >= 0);
		assertNotNull(shelf.mainTabFragment.getTabFragment(AppStatus.currentTab));
		assertTrue(shelf.mainTabFragment.getTabFragment(0) == null
				|| shelf.mainTabFragment.getTabFragment(0) instanceof BookShelfFragment);
	}

	@Test
	public void theMeTabOpensTheMinePage() {
		MainTabFragment tabs = StartExample.startApp().mainTabFragment;
		NightAnimateMainTabFrameLayout bar = tabs.getTabFrameLayout();
		for (int i = 0; i < bar.getTabCount(); i++) {
			View tab = bar.getTab(i);
			if ("我的".contentEquals(tab.getContentDescription())) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				tab.performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		WebFragment mine = (WebFragment) tabs.getCurrentFragment();
		assertEquals(URL.URL_BASE_PHP_WEB_ROOT + "/mine/index", shadowOf(mine.getWebView()).getLastLoadedUrl());
	}

	/** A start from a push whose id is no number still does the start's work: a new user is marked for the cloud-sync guide. */
	@Test
	public void aPushWhoseIdIsNoNumberStillFinishesTheStart() throws Exception {
		StartExample.startApp();
		StartExample.welcome.get().initThread.join(20000);
		SPHelper.getInstance().setBoolean(CloudSyncGuide.cloudNewUserTag, false);
		Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).putExtra("pushId", "p1")).setup();
		for (int i = 0; i < 400 && !SPHelper.getInstance().getBoolean(CloudSyncGuide.cloudNewUserTag, false); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(SPHelper.getInstance().getBoolean(CloudSyncGuide.cloudNewUserTag, false));
	}

	/** A test environment that dg.dg names without a configure value takes the gray hosts and key. */
	@Test
	public void aTestEnvironmentWithoutAConfigureValueKeepsTheGrayHosts() throws Exception {
		// The environment's setters write static settings that later tests read: keep them to put back.
		Map<Field, Object> kept = new HashMap<>();
		for (Class<?> c : new Class<?>[] { URL.class, Device.class, BID.class, AnalysisTopics.class }) {
			for (Field f : c.getFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					kept.put(f, f.get(null));
				}
			}
		}
		File dg = new File(StorageUtils.getBasePath() + "dg.dg");
		dg.getParentFile().mkdirs();
		Files.write(dg.toPath(), "{\"huidu\":\"true\"}".getBytes(StandardCharsets.UTF_8));
		try {
			EnvConfig.loadDgConfig();
			String host = URL.URL_BASE_PHP;
			String key = Device.ENV_KEY;
			EnvConfig.setGrayUrls();
			assertEquals(URL.URL_BASE_PHP, host);
			assertEquals(Device.ENV_KEY, key);
		} finally {
			dg.delete();
			for (Map.Entry<Field, Object> e : kept.entrySet()) {
				e.getKey().set(null, e.getValue());
			}
		}
	}
}
