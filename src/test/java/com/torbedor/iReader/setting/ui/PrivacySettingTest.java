package com.torbedor.iReader.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The privacy screen shows the switches the server keeps and changes them there. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingTest {

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void switchesComeFromTheServerAndGoBackToIt() throws Exception {
		ActivityBookShelf shelf = StartExample.startApp();
		ActivitySettingPrivacy privacy = Robolectric.buildActivity(ActivitySettingPrivacy.class,
				new Intent(shelf, ActivitySettingPrivacy.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PrivacySettingFragment f = privacy.privacyFragment;
		// the server keeps every switch "open" at first: the line switch shows on
		waitFor(() -> f.lineSwitch.isChecked());
		assertTrue(f.lineSwitch.isChecked());
		assertFalse(f.readBookSwitch.isChecked());

		f.rootView.findViewById(R.id.privacy_setting_read_book_layout).performClick();
		waitFor(() -> f.readBookSwitch.isChecked());
		assertTrue(f.readBookSwitch.isChecked());

		View ads = f.rootView.findViewById(R.id.setting_key_ad);
		com.torbedor.iReader.tools.Util.resetLastClickTime();
		ads.performClick();
		Intent next = shadowOf(privacy).getNextStartedActivity();
		assertEquals(ActivityPersonalization.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("KEY_PERSONAL_TYPE", -1));
	}
}
