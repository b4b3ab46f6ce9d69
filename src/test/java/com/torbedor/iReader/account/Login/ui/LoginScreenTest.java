package com.torbedor.iReader.account.Login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.MessageHubTest;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.ui.fragment.GetCodeFragment;
import com.torbedor.iReader.ui.fragment.LoginForgetpwdFragment;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.vellelor.iReaderFree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import account.login.LoginHelper;

/** The sign-in screen a login-required action opens: code sign-in, and the agreement it needs. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
	final boolean[] ran = {false};

	LoginActivity open() {
		ActivityBookShelf shelf = StartExample.startApp();
		LoginHelper.requireLogin(shelf, () -> ran[0] = true);
		Intent opened = shadowOf(shelf).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.getAsBoolean());
	}

	@After
	public void signOut() {
		Account.getInstance().logoutAndExit(false);
	}

	/** Accepts the agreement and asks for a code: the code page opens once it is sent. */
	public static GetCodeFragment askForCode(LoginActivity screen) throws Exception {
		LoginFragment page = (LoginFragment) screen.getCoverFragmentManager().getTopFragment();
		page.pcodeView.findViewById(R.id.login_agree).performClick();
		((EditText) page.pcodeView.findViewById(R.id.login_phone)).setText("13800000000");
		page.pcodeView.findViewById(R.id.login_submit).performClick();
		waitFor(() -> screen.getCoverFragmentManager().getTopFragment() instanceof GetCodeFragment);
		return (GetCodeFragment) screen.getCoverFragmentManager().getTopFragment();
	}

	@Test
	public void aCodeSentToThePhoneSignsIn() throws Exception {
		LoginActivity screen = open();
		GetCodeFragment codePage = askForCode(screen);
		((EditText) codePage.getView().findViewById(R.id.login_code)).setText("123456");
		codePage.getView().findViewById(R.id.login_submit).performClick();
		waitFor(screen::isFinishing);
		assertTrue(Account.getInstance().isLoggedIn());
		assertTrue(ran[0]);
		// Signed in, the login gate runs the action at once.
		ran[0] = false;
		LoginHelper.requireLogin(screen, () -> ran[0] = true);
		assertTrue(ran[0]);
	}

	@Test
	public void nothingIsSentBeforeTheAgreementIsAccepted() throws Exception {
		LoginActivity screen = open();
		LoginFragment page = (LoginFragment) screen.getCoverFragmentManager().getTopFragment();
		((EditText) page.pcodeView.findViewById(R.id.login_phone)).setText("13800000000");
		page.pcodeView.findViewById(R.id.login_submit).performClick();
		assertEquals(screen.getString(R.string.need_agree_privacy_agreement_get_code), MessageHubTest.toastText());
		page.weixinIcon.performClick();
		assertEquals(screen.getString(R.string.need_agree_privacy_agreement), MessageHubTest.toastText());

		page.pcodeView.findViewById(R.id.login_agree).performClick();
		page.weixinIcon.performClick();
		assertEquals("the sign-in service ends cancelled", screen.getString(R.string.authorize_failure), MessageHubTest.toastText());
		assertFalse(Account.getInstance().isLoggedIn());
		assertTrue(page == screen.getCoverFragmentManager().getTopFragment());
	}

	@Test
	public void aCodeTheServerDidNotSendIsRefused() throws Exception {
		LoginActivity screen = open();
		LoginFragment page = (LoginFragment) screen.getCoverFragmentManager().getTopFragment();
		page.pcodeView.findViewById(R.id.change_to_pwd).performClick();
		page.passwordView.findViewById(R.id.login_forget).performClick();
		LoginForgetpwdFragment forget = (LoginForgetpwdFragment) screen.getCoverFragmentManager().getTopFragment();
		((EditText) forget.getView().findViewById(R.id.login_phone)).setText("13800000000");
		EditText code = (EditText) forget.getView().findViewById(R.id.login_code);
		code.setText("123456");
		forget.getView().findViewById(R.id.login_submit).performClick();
		waitFor(() -> code.length() == 0);
		assertEquals("wrong or expired code", MessageHubTest.toastText());
		assertFalse(Account.getInstance().isLoggedIn());
		assertTrue(forget == screen.getCoverFragmentManager().getTopFragment());
	}

	@Test
	public void leavingTheCodePageIsAskedAndEndsTheLoginUnfinished() throws Exception {
		LoginActivity screen = open();
		GetCodeFragment codePage = askForCode(screen);
		screen.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(codePage == screen.getCoverFragmentManager().getTopFragment());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(screen.getCoverFragmentManager().getTopFragment() instanceof LoginFragment);
		assertFalse(Account.getInstance().isLoggedIn());
		assertFalse(ran[0]);
	}

	/** A receiver above the sign-in screen that aborts the login broadcast keeps it from the screen. */
	@Test
	public void aLoginBroadcastAbortedAboveTheScreenLeavesItOpen() throws Exception {
		LoginActivity screen = open();
		ActionObservable.ActionReceiver above = new ActionObservable.ActionReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				abortBroadcastImp();
			}
		};
		IntentFilter filter = new IntentFilter("MSG_NOTIFIY_LOGIN_FINISH");
		filter.setPriority(10);
		ActionManager.registerBroadcastReceiver(above, filter);
		try {
			ActionManager.sendOrderedBroadcast(new Intent("MSG_NOTIFIY_LOGIN_FINISH"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		} finally {
			ActionManager.unregisterBroadcastReceiver(above);
		}
		assertFalse(screen.isFinishing());
		assertTrue(screen.getCoverFragmentManager().getTopFragment() instanceof LoginFragment);
	}

	@Test
	public void aForgottenPasswordIsResetAndThenSignsIn() throws Exception {
		LoginActivity screen = open();
		LoginFragment page = (LoginFragment) screen.getCoverFragmentManager().getTopFragment();
		page.pcodeView.findViewById(R.id.login_agree).performClick();
		page.pcodeView.findViewById(R.id.change_to_pwd).performClick();
		page.passwordView.findViewById(R.id.login_forget).performClick();
		View forget = screen.getCoverFragmentManager().getTopFragment().getView();
		((EditText) forget.findViewById(R.id.login_phone)).setText("13800000000");
		forget.findViewById(R.id.login_get_code).performClick();
		// the server keys the code by the asking device: the query less the user and the sign
		String device = okhttp3.HttpUrl.parse(com.torbedor.iReader.app.URL.appendURLParamNoSign("http://h/")).query().replaceAll("&usr=[^&]*$", "") + "&";
		waitFor(() -> server.AccountLoginRoutes.codeSentTo(device) != null);
		((EditText) forget.findViewById(R.id.login_code)).setText("123456");
		forget.findViewById(R.id.login_submit).performClick();
		waitFor(() -> screen.getCoverFragmentManager().getTopFragment() instanceof LoginSetpwdFragment);
		View setPassword = screen.getCoverFragmentManager().getTopFragment().getView();
		((EditText) setPassword.findViewById(R.id.setpwd_password)).setText("new-password");
		setPassword.findViewById(R.id.setpwd_confirm).performClick();
		waitFor(() -> screen.getCoverFragmentManager().getTopFragment() == page);
		((EditText) page.passwordView.findViewById(R.id.login_phone)).setText("13800000000");
		((EditText) page.passwordView.findViewById(R.id.login_password)).setText("new-password");
		page.passwordView.findViewById(R.id.login_submit).performClick();
		waitFor(screen::isFinishing);
		assertTrue(Account.getInstance().isLoggedIn());
	}
}
