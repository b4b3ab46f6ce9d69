package com.torbedor.iReader.setting.ui;

import static com.torbedor.iReader.online.FileDownloadManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.MessageHubTest;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.FileDownloadManager;
import com.vellelor.iReaderFree15.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The font screen: more fonts fetches the list, a row's button downloads its file, a file that is no font is refused. */
@RunWith(RobolectricTestRunner.class)
public class FontDownloadTest {
	private static void idle() throws InterruptedException {
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aFontIsListedDownloadedAndRefusedWhenItIsNoFont() throws Exception {
		ActivityBookShelf shelf = StartExample.startApp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		FileDownloadManager.getInstance().init();
		ActivityFont font = Robolectric.buildActivity(ActivityFont.class, new Intent(shelf, ActivityFont.class)).setup().get();
		ListView list = font.findViewById(R.id.default_list_id);

		font.findViewById(R.id.font_down_more).performClick();
		waitFor(() -> { try { idle(); } catch (InterruptedException e) { } return list.getChildCount() == 2; });
		idle();
		assertEquals(font.getString(R.string.font_list_over), MessageHubTest.toastText());
		TextView button = list.getChildAt(0).findViewById(R.id.font_download_state);

		button.performClick();
		waitFor(() -> { try { idle(); } catch (InterruptedException e) { } return "应用".contentEquals(button.getText()); });
		button.performClick();
		idle();
		assertEquals(font.getString(R.string.error_font_file), MessageHubTest.toastText());
	}

	@Test
	public void withoutStorageNoListIsAsked() throws Exception {
		ActivityBookShelf shelf = StartExample.startApp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		FileDownloadManager.getInstance().init();
		ActivityFont font = Robolectric.buildActivity(ActivityFont.class, new Intent(shelf, ActivityFont.class)).setup().get();
		font.findViewById(R.id.font_down_more).performClick();
		idle();
		assertEquals(font.getString(R.string.tip_sdcard_error), MessageHubTest.toastText());
		Thread.sleep(500);
		idle();
		assertEquals(font.getString(R.string.tip_sdcard_error), MessageHubTest.toastText());
	}
}
