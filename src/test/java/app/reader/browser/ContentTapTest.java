package app.reader.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.OpenBookTest;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.app.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A link the reading core reports tapped in the page's content opens. */
@RunWith(RobolectricTestRunner.class)
public class ContentTapTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void linkInTheContentOpensIt() throws Exception {
		Activity_BookBrowser_TXT reader = OpenBookTest.openFromShelf(OpenBookTest.twoChapters(tmp));
		String link = URL.URL_BASE_PHP + "/page";
		reader.getReadFragment().getHandler().obtainMessage(90026, new JNIMessageStrs(link, null)).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getDataString());
	}
}
