package com.torbedor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import router.PluginRouter;
import web.WebOpener;

/** The page container: a web address opened from the main screen shows in it; a bad address closes it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityContainerTest {

	private static ActivityContainer open(ActivityBookShelf shelf) {
		Intent next = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ActivityContainer.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityContainer.class, next).setup().get();
	}

	@Test
	public void webPageOpensInTheContainerAndAnUnknownPageClosesIt() {
		ActivityBookShelf shelf = StartExample.startApp();
		WebOpener.openUrl(shelf, URL.URL_AGREEMENT, true);
		ActivityContainer page = open(shelf);
		WebFragment top = (WebFragment) page.getCoverFragmentManager().getTopFragment();
		assertEquals(URL.URL_AGREEMENT, top.getUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
		assertTrue(!page.isFinishing() && page.isSupportNight());

		PluginRouter.openUrl(shelf, PluginRouter.getPluginPath("pluginweb_none") + "/NoSuchFragment", null);
		assertTrue(open(shelf).isFinishing());
		assertNull(PluginRouter.createFragment(null, null));
	}
}
