package com.torbedor.iReader.Platform.Collection.behavior;

import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.StartExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Alone in its class: the start switches diagnosis on once per process (AppInitializer). */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisStartTest {

	@Test
	public void theStartSwitchesDiagnosisOn() {
		StartExample.startApp();
		boolean kept = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Diagnosis")) {
			kept |= item.msg.equals("code: WelcomeActivity:showPrivacyDialog:agree");
		}
		assertTrue(kept);
	}
}
