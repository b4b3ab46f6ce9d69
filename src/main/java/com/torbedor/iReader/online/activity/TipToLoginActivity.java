/*
 * Shows a confirmation dialog whose message comes from the launching intent, offering login or
 * cancel. The intent extras are read into fields before the dialog is built. The dialog does not
 * close on an outside touch, and back-key presses go to BackKeyListener. The activity itself is
 * passed to each listener.
 */
package com.torbedor.iReader.online.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vellelor.iReader.R;
import com.vellelor.iReader.data.AppContext;
import com.vellelor.iReader.data.AppState;
import com.torbedor.iReader.app.OnlineSettings;

public class TipToLoginActivity extends AbsOnlineActivity {

	private AlertDialog.Builder dialogBuilder;

	private DialogInterface.OnClickListener loginClickListener = new LoginClickListener(TipToLoginActivity.this);

	private DialogInterface.OnClickListener cancelClickListener = new CancelClickListener(TipToLoginActivity.this);

	String url;
	String action;
	String message;
	String collectUrl;

	/**
	 * Clears the fee-login flag in OnlineSettings only when the activity was started with the
	 * fee-login action; any other action leaves the setting alone.
	 */
	static void resetFeeLogin(TipToLoginActivity activity) {
		if (activity.action.equals("com.vellelor.iReader.online.down.fee.login")) {
			OnlineSettings.getInstance(activity.getApplicationContext()).setFeeLogin(false);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.context = getApplicationContext();
		dismissDialogs();
		url = getIntent().getStringExtra("url");
		action = getIntent().getStringExtra("Action");
		message = getIntent().getStringExtra("Message");

		collectUrl = getIntent().getStringExtra("CollectUrl");
		
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.dialog_confirm_title);

		dialogBuilder.setMessage(message);

		// Both branches attach the same two listeners and only swap which one gets the positive
		// slot, so the login action's button position depends on AppState.isLoginFirst().
		if (AppState.isLoginFirst()) {
			dialogBuilder.setPositiveButton(R.string.action_login, loginClickListener);
			dialogBuilder.setNegativeButton(R.string.action_cancel, cancelClickListener);
		} else {
			dialogBuilder.setNegativeButton(R.string.action_login, loginClickListener);
			dialogBuilder.setPositiveButton(R.string.action_cancel, cancelClickListener);
		}
		dialogBuilder.setCancelable(false);
		dialogBuilder.setOnKeyListener(new BackKeyListener(this));
		dialogBuilder.show();
	}
}
