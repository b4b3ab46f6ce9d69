package com.torbedor.iReader.online.ui;

import static com.torbedor.iReader.online.FileDownloadManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update download dialog: the file comes down with its progress, then the installer is asked to open it. */
@RunWith(RobolectricTestRunner.class)
public class DialogDownloadCommonTest {
	@Test
	public void aDownloadedUpdateIsHandedToTheInstaller() throws Exception {
		ActivityBookShelf shelf = StartExample.startApp();
		String apk = PATH.getAppDownloadPathName(2);
		DialogDownloadCommon dialog = new DialogDownloadCommon(shelf);
		dialog.commonShow(URL.URL_BASE_PHP + "/store/book/file?bid=1001", apk);
		Intent[] started = new Intent[1];
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			started[0] = started[0] != null ? started[0] : shadowOf(shelf).getNextStartedActivity();
			return started[0] != null;
		});
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals(Uri.fromFile(new File(apk)), started[0].getData());
		assertEquals(false, APP.isInited());
	}
}
