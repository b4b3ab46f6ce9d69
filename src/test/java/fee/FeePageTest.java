package fee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.OpenBookTest;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityFee;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fee page in the reader: its buy link asks the store (a signed-out reader signs in first); its order link opens the order page. */
@RunWith(RobolectricTestRunner.class)
public class FeePageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void buyingAChapterSignedOutOpensSignIn() throws Exception {
		Activity_BookBrowser_TXT reader = OpenBookTest.openFromShelf(OpenBookTest.twoChapters(tmp));
		String buy = "api_command@@" + URL.URL_BASE_PHP + "/store/chapter/buy?bid=1001&cp=5";
		reader.getReadFragment().getHandler().obtainMessage(90026, new JNIMessageStrs(buy, null)).sendToTarget();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(reader).getNextStartedActivity();
		}
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void theOrderLinkOpensTheOrderPage() throws Exception {
		Activity_BookBrowser_TXT reader = OpenBookTest.openFromShelf(OpenBookTest.twoChapters(tmp));
		String order = URL.URL_BASE_PHP + "/zybook/u/p/order.php?bid=1001&cp=5";
		reader.getReadFragment().getHandler().obtainMessage(90026, new JNIMessageStrs("half_h5@@" + order, null)).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(reader).getNextStartedActivity();
		ActivityFee page = Robolectric.buildActivity(ActivityFee.class, open).setup().get();
		assertEquals(1, page.getFeeMode());
		assertEquals(order, shadowOf(page.webView).getLastLoadedUrl());
	}
}
