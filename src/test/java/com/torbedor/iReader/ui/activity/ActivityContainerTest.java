package com.torbedor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import router.PluginRouter;

/** The page container closes when the page it is asked for does not exist (a web page in it: CampaignHandOffTest). */
@RunWith(RobolectricTestRunner.class)
public class ActivityContainerTest {

	private static ActivityContainer open(ActivityBookShelf shelf) {
		Intent next = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ActivityContainer.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityContainer.class, next).setup().get();
	}

	@Test
	public void anUnknownPageClosesTheContainer() {
		ActivityBookShelf shelf = StartExample.startApp();
		PluginRouter.openUrl(shelf, PluginRouter.getPluginPath("pluginweb_none") + "/NoSuchFragment", null);
		assertTrue(open(shelf).isFinishing());
		assertNull(PluginRouter.createFragment(null, null));
	}
}
