package com.torbedor.iReader.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ad.AdManager;

/** The ad schedule broadcasts: an update is followed by loading the new schedule and starting its downloads. */
@RunWith(RobolectricTestRunner.class)
public class DaemonReceiverTest {

	@Test
	public void scheduleUpdateLoadsTheNewSchedule() {
		ActivityBookShelf shelf = StartExample.startApp();
		shelf.sendBroadcast(new Intent("com.torbedor.ad.schedule.update"));
		ShadowLooper.idleMainLooper();
		AdManager ads = AdManager.getInstance();
		assertTrue(ads.scheduleTime > 0);
		assertEquals(ads.scheduleTime, ads.downloadedSchedule);
	}
}
