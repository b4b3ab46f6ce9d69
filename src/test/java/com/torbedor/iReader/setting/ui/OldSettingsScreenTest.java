package com.torbedor.iReader.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.vellelor.iReaderFree15.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: a switch writes its setting, the skin and font rows open their screens. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsScreenTest {
	@Test
	public void aSwitchIsStoredAndTheSkinRowOpensTheSkins() {
		ActivityBookShelf shelf = StartExample.startApp();
		ActivitySettingDefault settings = Robolectric.buildActivity(ActivitySettingDefault.class,
				new Intent(shelf, ActivitySettingDefault.class).putExtra("SetType", 1)).setup().get();
		assertEquals(View.GONE, settings.findViewById(R.id.setting_soft).getVisibility());
		boolean before = ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey;
		settings.findViewById(R.id.setting_read_sound_key_id).findViewById(R.id.setting_slip_id).performClick();
		assertNotEquals(before, ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey);
		ConfigMgr.getInstance().load();
		assertNotEquals(before, ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey);

		settings.findViewById(R.id.setting_soft_skin_curr).performClick();
		assertEquals(ActivitySkin.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.setting_soft_font_curr).performClick();
		assertEquals(ActivityFont.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
