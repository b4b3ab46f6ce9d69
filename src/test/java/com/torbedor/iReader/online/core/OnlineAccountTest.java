package com.torbedor.iReader.online.core;

import static com.torbedor.iReader.online.FileDownloadManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.StartExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The old store's automatic account, and the order records kept scrambled with its name. */
@RunWith(RobolectricTestRunner.class)
public class OnlineAccountTest {
	@Test
	public void aNewDeviceGetsAnAccountThatKeysItsOrderRecords() throws Exception {
		StartExample.startApp();
		Account account = Account.getInstance();
		account.init();
		waitFor(() -> account.getUserName().length() > 0);
		assertEquals(account.getUserName(), SPHelper.getInstance().getString("UserName", ""));
		assertTrue(account.getUrlParam().startsWith("usr=" + account.getUserName() + "&rgt=auto&p1="));

		LocalOrderRecord records = LocalOrderRecord.getInstance();
		records.init();
		records.addRecord(1001);
		records.addRecord(1002);
		records.save();
		assertFalse(SPHelper.getInstance().getString("ReadRecord", "").contains("1001"));
		records.deleteRecord(1001);
		records.init();
		assertTrue(records.isHaveRecord(1001));
		assertTrue(records.isHaveRecord(1002));
	}
}
