package com.torbedor.iReader.Platform.Collection.behavior;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.login.AccountRequest;

/** Diagnosis, which the start configures: who is switched on and what is kept. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest {

	static int level() {
		return SPHelper.getInstance().getInt(DiagnosisManager.KEY_DIAGNOSIS_LEVEL_SWITCH, -1);
	}

	@Test
	public void grayUsersAreSwitchedOnBySuffix() {
		StartExample.startApp();
		AccountRequest.saveAccount("diag1", "sid", "u");
		String hash = MD5.getMD5(Account.getInstance().getUserName());
		DiagnosisManager.config(0, "zz||" + hash.substring(hash.length() - 2), 60000, 1);
		assertEquals(1, level());
		assertEquals(60000, SPHelper.getInstance().getInt(DiagnosisManager.KEY_DIAGNOSIS_UP_INTERVAL, 0));
		// an empty suffix matches nobody
		DiagnosisManager.config(0, "|", 60000, 1);
		assertEquals(0, level());
		// a level from the server wins
		DiagnosisManager.config(2, "", 60000, 1);
		assertEquals(2, level());
		// switched off, nothing is stored
		DiagnosisManager.disableDiagnosis(true);
		DiagnosisManager.config(3, "", 1, 1);
		assertEquals(2, level());
		DiagnosisManager.disableDiagnosis(false);
	}
}
