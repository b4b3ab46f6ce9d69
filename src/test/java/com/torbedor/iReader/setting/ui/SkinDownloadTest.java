package com.torbedor.iReader.setting.ui;

import static com.torbedor.iReader.online.FileDownloadManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.online.FileDownloadManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.Theme;
import com.vellelor.iReaderFree15.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The skin screen: more skins fetches the list, a skin is downloaded, unpacked and put in use, the default one taken back. */
@RunWith(RobolectricTestRunner.class)
public class SkinDownloadTest {
	private static boolean idle() {
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	@Test
	public void aDownloadedSkinIsUnpackedAndUsed() throws Exception {
		StartExample.startApp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		FileDownloadManager.getInstance().init();
		ActivitySkin skins = Robolectric.buildActivity(ActivitySkin.class, new Intent().putExtra("SkinName", "")).setup().get();
		GridView grid = skins.findViewById(R.id.skin_grid_id);
		assertEquals(2, grid.getAdapter().getCount());

		grid.performItemClick(null, 1, 1);
		waitFor(() -> idle() && grid.getAdapter().getCount() == 3);
		grid.performItemClick(null, 1, 1);
		waitFor(() -> idle() && "Night".equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin));
		assertEquals(61, new File(PATH.getSkinDir() + "Night").list().length);
		assertEquals(0xFF2B3A4F, Theme.getThemeColor(R.color.colorContent));

		grid.performItemClick(null, 0, 0);
		assertEquals("系统默认", ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
		assertEquals(skins.getResources().getColor(R.color.colorContent), Theme.getThemeColor(R.color.colorContent));
	}
}
