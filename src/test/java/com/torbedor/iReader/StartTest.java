package com.torbedor.iReader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.bookshelf.sync.AppStatus;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
