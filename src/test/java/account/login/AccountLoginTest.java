package account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.AccountLoginRoutes;

/** Sign-in by SMS code, its gate and its error paths, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
	static final String PHONE = "13800000000";

	/** Sends a code for PHONE; returns {success, code}. */
	public static int[] sendCode() throws Exception {
		final int[] r = {-9, -9};
		final CountDownLatch done = new CountDownLatch(1);
		PhoneCodeRequest pcode = new PhoneCodeRequest();
		pcode.setListener(new PhoneCodeListener() {
			public void onStart() {
			}

			public void onResult(boolean success, int code, String message, int mixMode, int seconds) {
				r[0] = success ? 1 : 0;
				r[1] = code;
				done.countDown();
			}
		});
		pcode.sendSmsCode(PHONE, PhoneCodeRequest.MODE_DEFAULT, true);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return r;
	}

	/** Signs in by phone with credential; returns the error code the listener heard. */
	public static int login(LoginRequest request, String credential) throws Exception {
		final int[] r = {-9};
		final CountDownLatch done = new CountDownLatch(1);
		request.setListener(new LoginCallback() {
			public void onStart() {
			}

			public void onFinish(boolean success, String result, int errorCode, String message, String pcodeSid, boolean isNewlyBound, boolean merged) {
				r[0] = errorCode;
				done.countDown();
			}
		});
		request.requestLogin(LoginType.Phone, PHONE, credential, null);
		done.await(20, TimeUnit.SECONDS);
		return r[0];
	}

	/** Signs in by a code sent to PHONE. */
	public static void signIn() throws Exception {
		sendCode();
		assertEquals(0, login(new LoginRequest(), "123456"));
	}

	/** The account object outlives a test: the next one starts signed out. */
	@After
	public void signOut() {
		Account.getInstance().logoutAndExit(false);
	}

	@Test
	public void codeRules() throws Exception {
		StartExample.startApp();
		assertEquals("no code sent yet", 30006, login(new LoginRequest(), "123456"));
		assertFalse(Account.getInstance().isLoggedIn());
		assertEquals(1, sendCode()[0]);
		assertEquals("a second code within the interval", 30032, sendCode()[1]);
		assertEquals(0, login(new LoginRequest(), "123456"));
		assertEquals("a code is spent once", 30006, login(new LoginRequest(), "123456"));
		assertEquals("an empty code sends nothing", -9, login(new LoginRequest(), ""));
	}

	@Test
	public void theTopicGateAsksTheServerOnlyForASignedInUser() throws Exception {
		StartExample.startApp();
		final boolean[] ran = {false};
		Runnable publish = () -> ran[0] = true;
		LoginHelper.checkLoginAndRun("idea", publish, null, "sign in first", "bind a phone", "a thought", null);
		signIn();
		assertFalse(ran[0]);
		LoginHelper.checkLoginAndRun("idea", publish, null, "sign in first", "bind a phone", "a thought", null);
		for (int i = 0; i < 1000 && !ran[0]; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ran[0]);
	}

	/** A sign-in answer stored with notifyChange: the 'before' callbacks still find the previous user stored. */
	@Test
	public void theBeforeChangeCallbacksFindThePreviousUser() throws Exception {
		StartExample.startApp();
		String previous = Account.getInstance().getUserName();
		final String[] seen = new String[2];
		IAccountChangeCallback callback = new IAccountChangeCallback() {
			public boolean onBeforeAccountChange(String previousUserName, String currentUserName) {
				seen[0] = Account.getInstance().getUserName();
				return false;
			}

			public boolean onAfterAccountChange(String previousUserName, String currentUserName) {
				seen[1] = Account.getInstance().getUserName();
				return false;
			}
		};
		Account.getInstance().addAccountChangeCallback(callback);
		try {
			assertTrue(Account.getInstance().parseLoginResponse("{\"code\":0,\"body\":{\"userName\":\"reader2\",\"zysid\":\"s2\",\"uid\":\"2\"}}", true));
		} finally {
			Account.getInstance().unregisterChangeCallback(callback);
		}
		assertEquals(previous, seen[0]);
		assertEquals("reader2", seen[1]);
	}

	/** Authorizes QR session qrId for the signed-in user; returns what the listener heard (0: nothing). */
	static int qrLogin(String qrId) throws Exception {
		HashMap<String, String> params = new HashMap<>();
		params.put("qr_id", qrId);
		final int[] r = {0};
		final CountDownLatch done = new CountDownLatch(1);
		new QrLogin(params).startLogin(new QrLoginListener() {
			public void onResult(int result) {
				r[0] = result;
				done.countDown();
			}
		});
		done.await(10, TimeUnit.SECONDS);
		return r[0];
	}

	@Test
	public void qrLoginNeedsASignedInUser() throws Exception {
		StartExample.startApp();
		assertEquals(0, qrLogin("qr1"));
		assertEquals(null, AccountLoginRoutes.qrAuthorizedBy("qr1"));
		signIn();
		assertEquals(1, qrLogin("qr2"));
		assertEquals(Account.getInstance().getUserName(), AccountLoginRoutes.qrAuthorizedBy("qr2"));
	}

	@Test
	public void tooShortPasswordIsNotSent() {
		StartExample.startApp();
		final boolean[] started = {false};
		PasswordManager pm = new PasswordManager();
		pm.setListener(new PasswordListener() {
			public void onStart() {
				started[0] = true;
			}

			public void onResult(boolean success, int errorCode, String message) {
			}
		});
		pm.changePassword("old-password", "short");
		assertFalse(started[0]);
		assertNotNull(pm);
	}

	/** Types password on the set-password page and saves it; returns whether the page closed. */
	static boolean savePassword(ActivityBookShelf shelf, String password) throws Exception {
		com.torbedor.iReader.ui.fragment.LoginSetpwdFragment page = com.torbedor.iReader.ui.fragment.LoginSetpwdFragment.newInstance("sid", true, false);
		shelf.getCoverFragmentManager().startFragment(page);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		((android.widget.EditText) page.getView().findViewById(com.vellelor.iReaderFree.R.id.setpwd_password)).setText(password);
		page.getView().findViewById(com.vellelor.iReaderFree.R.id.setpwd_confirm).performClick();
		for (int i = 0; i < 400 && shelf.getCoverFragmentManager().getTopFragment() == page; i++) {
			Thread.sleep(30);
			org.robolectric.shadows.ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		}
		return shelf.getCoverFragmentManager().getTopFragment() != page;
	}

	@Test
	public void setPasswordPageSavesAndCloses() throws Exception {
		ActivityBookShelf shelf = StartExample.startApp();
		assertFalse("signed out: the server refuses and the page stays", savePassword(shelf, "new-password"));
		signIn();
		assertTrue(savePassword(shelf, "new-password"));
	}
}
