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

/** The app starts from the launcher, takes the user's consent and reaches the shelf tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesTheShelfTab() {
		ActivityBookShelf shelf = StartExample.startApp();
		assertTrue(IreaderApplication.isMainProcess);
		assertTrue(PrivacyDialogs.isNetWarnAccepted());
		assertNotNull(shelf.mainTabFragment);
		assertTrue(shelf.mainTabFragment.getCurrentFragment() instanceof BookShelfFragment);
		assertTrue(AppStatus.currentTab >= 0);
	}
}
