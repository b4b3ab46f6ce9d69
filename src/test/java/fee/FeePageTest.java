package fee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.OpenBookTest;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.MessageHubTest;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.vellelor.iReaderFree.R;

import account.login.AccountLoginTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The fee page in the reader: buying asks the store (signed out: sign in; no balance: refused), recharge and the offer
 * dialog end at the order page, the order link opens it, and closing it unpaid offers the book once. */
@RunWith(RobolectricTestRunner.class)
public class FeePageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void signOut() {
		Account.getInstance().logoutAndExit(false);
	}

	/** The next screen any activity starts, within 8 s (null: none). */
	static Intent next() throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 400 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return next;
	}

	static void tapLink(Activity_BookBrowser_TXT reader, String link) {
		reader.getReadFragment().getHandler().obtainMessage(90026, new JNIMessageStrs(link, null)).sendToTarget();
	}

	@Test
	public void buyingAChapterSignedOutOpensSignIn() throws Exception {
		Activity_BookBrowser_TXT reader = OpenBookTest.openFromShelf(OpenBookTest.twoChapters(tmp));
		tapLink(reader, "api_command@@" + URL.URL_BASE_PHP + "/store/chapter/buy?bid=1001&cp=5");
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}

	/** A shelf book open in the reader, with the reader signed in by a code. */
	private Activity_BookBrowser_TXT signedInReader() throws Exception {
		Activity_BookBrowser_TXT reader = OpenBookTest.openFromShelf(OpenBookTest.twoChapters(tmp));
		AccountLoginTest.signIn();
		return reader;
	}

	@Test
	public void aPricedChapterIsRefusedWithoutBalanceAndRechargeOpensItsOrderPage() throws Exception {
		Activity_BookBrowser_TXT reader = signedInReader();
		tapLink(reader, "api_command@@" + URL.URL_BASE_PHP + "/store/chapter/buy?bid=1001&cp=5");
		assertEquals("balance too low", MessageHubTest.nextToast());
		tapLink(reader, "api_recharge@@" + URL.URL_BASE_PHP + "/store/chapter/recharge?bid=1001&cp=5");
		Intent recharge = next();
		assertEquals(ActivityFee.class.getName(), recharge.getComponent().getClassName());
		assertEquals(URL.URL_BASE_PHP + "/zybook/u/p/order.php?bid=1001&cp=5", recharge.getStringExtra("feeUrl"));
	}

	@Test
	public void theChaptersOfferDialogRechargesThroughItsPayType() throws Exception {
		Activity_BookBrowser_TXT reader = signedInReader();
		tapLink(reader, "api_pop@@" + URL.URL_BASE_PHP + "/store/chapter/offer?bid=1001&cp=5");
		View ok = null;
		for (int i = 0; i < 1000 && ok == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			ok = ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn);
		}
		ok.performClick();
		assertEquals(URL.URL_BASE_PHP + "/zybook/u/p/order.php?bid=1001&cp=5", next().getStringExtra("url"));
	}

	@Test
	public void theOrderLinkOpensTheOrderPageAndClosingItUnpaidOffersTheBookOncePerBook() throws Exception {
		Activity_BookBrowser_TXT reader = OpenBookTest.openFromShelf(OpenBookTest.twoChapters(tmp));
		String order = URL.URL_BASE_PHP + "/zybook/u/p/order.php?bid=1001&cp=5";
		for (int round = 0; round < 2; round++) {
			tapLink(reader, "half_h5@@" + order);
			ActivityFee page = Robolectric.buildActivity(ActivityFee.class, next()).setup().get();
			assertEquals(1, page.getFeeMode());
			assertEquals(order, shadowOf(page.webView).getLastLoadedUrl());
			for (int i = 0; i < 1000 && page.closeOrder == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			page.findViewById(R.id.online_fee_x).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(page.isFinishing());
			shadowOf(page.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"isBalanceEnough\":false}");
			Intent offer = next();
			if (round == 0) {
				assertEquals(100, offer.getIntExtra("start_from", 0));
				assertTrue(offer.getStringExtra("feeUrl").startsWith(URL.URL_BASE_PHP + "/zybook/u/p/order.php?bid=1001&cp=4&goBackUrl="));
			} else {
				assertNull("once per book", offer);
			}
		}
	}
}
