package com.torbedor.iReader.Platform.Collection.behavior;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.MD5;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import account.login.AccountRequest;

/** Diagnosis and the behaviour log, which the start sets up: who is switched on and what is kept. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest {

	static int level() {
		return SPHelper.getInstance().getInt(DiagnosisManager.KEY_DIAGNOSIS_LEVEL_SWITCH, -1);
	}

	/** Ten seconds after the start the push status goes to the behaviour log: system notifications off, the app's push on. */
	@Test
	public void thePushStatusIsLoggedAfterTheStart() throws Exception {
		StartExample.startApp();
		shadowOf((NotificationManager) StartExample.shelf.get().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		JSONObject status = null;
		for (int i = 0; i < 800 && status == null; i++) {
			Thread.sleep(25);
			File log = new File(BEvent.getLogPath());
			for (String line : log.exists() ? Files.readAllLines(log.toPath()) : java.util.Collections.<String>emptyList()) {
				if (line.contains("\"page_type\":\"push_status\"")) {
					status = new JSONObject(line);
				}
			}
		}
		assertEquals("0", status.getString("push_status"));
		assertEquals("1", status.getString("app_notice"));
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
