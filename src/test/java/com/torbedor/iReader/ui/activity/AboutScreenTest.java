package com.torbedor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.core.EnvConfig;

/** The about screen: version line, agreement, hotline and network diagnosis rows, hidden DG rows. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

	private static ActivityController<ActivityAbout> openAbout() {
		ActivityBookShelf shelf = StartExample.startApp();
		return Robolectric.buildActivity(ActivityAbout.class, new Intent(shelf, ActivityAbout.class)).setup();
	}

	@Test
	public void rowsOpenTheirPagesAndTheDiagnosisReachesTheServer() throws Exception {
		ActivityAbout about = openAbout().get();
		String version = ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString();
		assertTrue(version, version.endsWith("(" + Device.VERSION_TAG + ")"));
		assertEquals(View.GONE, about.dgConfigLine.getVisibility());

		about.legalProvisionLine.performClick();
		String page = shadowOf(about).getNextStartedActivity().getStringExtra("url");
		assertEquals(URL.URL_AGREEMENT15, page);

		about.serviceHotlineLine.performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + about.getString(R.string.about_telphone), dial.getDataString());

		about.networkDiagnoseLine.performClick();
		Intent next = shadowOf(about).getNextStartedActivity();
		NetworkDiagnoseActivity diagnose = Robolectric.buildActivity(NetworkDiagnoseActivity.class, next).setup().get();
		String text = "";
		for (int i = 0; i < 400 && !text.contains("HTTP"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			text = diagnose.mResultView.getText().toString();
		}
		assertTrue(text, text.startsWith(URL.URL_BASE_PHP) && text.contains("HTTP 404"));
	}

	@Test
	public void pluginRowShowsOnceAfterTheConfigFlagAndOpensThePluginList() {
		ActivityController<ActivityAbout> controller = openAbout();
		ActivityAbout about = controller.get();
		assertEquals(View.GONE, about.dgViewLine.getVisibility());
		EnvConfig.configFlag = true;
		controller.pause().resume();
		assertEquals(View.VISIBLE, about.dgViewLine.getVisibility());
		about.dgViewLine.performClick();
		assertTrue(about.getCoverFragmentManager().getTopFragment() instanceof com.torbedor.iReader.ui.fragment.DgViewFragment);
		controller.pause().resume();
		assertEquals(View.GONE, about.dgViewLine.getVisibility());
	}
}
