package update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The self-update check: asked for by the "check for updates" intent, answered by the local server. */
@RunWith(RobolectricTestRunner.class)
public class SoftUpdateTest {

	@Test
	public void theCheckIntentStoresTheNewRelease() throws Exception {
		ActivityBookShelf shelf = StartExample.startApp();
		ReflectionHelpers.callInstanceMethod(shelf, "onNewIntent",
				ReflectionHelpers.ClassParameter.from(Intent.class, new Intent(Intent.ACTION_VIEW, Uri.parse("local://SoftUpdateCheck"))));
		for (int i = 0; i < 800 && !SoftUpdateManager.hasUpdateInfo(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals("6.1.0", SPHelper.getInstance().getString(SoftUpdateManager.KEY_VERSION, ""));
		assertTrue(SPHelper.getInstance().getString(SoftUpdateManager.KEY_URL, "").startsWith(URL.URL_BASE_PHP + "/app/update/file/"));
		assertFalse(SoftUpdateManager.isForceUpdate());
	}

	@Test
	public void upToDateOrBrokenAnswersStoreNothing() {
		StartExample.startApp();
		SoftUpdateManager.clearSavedUpdateInfo();
		SoftUpdateManager.parseUpdateResponse("ok", false);
		assertFalse(SoftUpdateManager.hasUpdateInfo());
		SoftUpdateManager.parseUpdateResponse("{\"VesionId\":\"7.0\"}", false);
		assertFalse(SoftUpdateManager.hasUpdateInfo());
		SoftUpdateManager.parseUpdateResponse("{\"VesionId\":\"7.0\",\"UpdateUrl\":\"u\",\"UpdateUrl64\":\"u\",\"Updateinfo\":[]}", true);
		assertTrue(SoftUpdateManager.hasUpdateInfo());
		assertEquals("ireader_7.0.apk", SPHelper.getInstance().getString(SoftUpdateManager.KEY_FILE_NAME, ""));
	}

	@Test
	public void anAnswerWithoutReleaseNotesStillStoresTheRelease() {
		StartExample.startApp();
		SoftUpdateManager.clearSavedUpdateInfo();
		SoftUpdateManager.parseUpdateResponse("{\"VesionId\":\"7.1\",\"UpdateUrl\":\"u\",\"UpdateUrl64\":\"u\"}", true);
		assertTrue(SoftUpdateManager.hasUpdateInfo());
		assertEquals("7.1", SPHelper.getInstance().getString(SoftUpdateManager.KEY_VERSION, ""));
		assertEquals("u", SPHelper.getInstance().getString(SoftUpdateManager.KEY_URL, ""));
	}
}
