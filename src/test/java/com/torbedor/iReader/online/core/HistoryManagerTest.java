package com.torbedor.iReader.online.core;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.StartExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The old store's history: an entry added again moves to the end; release keeps only the newest entries. */
@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {
	@Test
	public void aRepeatMovesToTheEndAndReleaseTrims() {
		StartExample.startApp();
		HistoryManager history = HistoryManager.getInstance();
		history.addHistory("river", 2);
		history.addHistory("salt", 2);
		history.addHistory("river", 2);
		assertEquals("2,salt|3,river", history.getHistoryItems(10, 1));
		history.addHistory("market", 2);
		assertEquals("3,river", history.getHistoryItems(1, 2));
		history.release();
		assertEquals("3,river|4,market", history.getHistoryItems(10, 1));
		history.deleteHistory(3);
		assertEquals("4,market", history.getHistoryItems(10, 1));
		history.deleteAllHistory();
		assertEquals("", history.getHistoryItems(10, 1));
	}
}
