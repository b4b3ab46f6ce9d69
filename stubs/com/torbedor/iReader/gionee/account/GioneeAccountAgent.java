// Stand-in for the phone maker's account SDK (its account service runs only on that maker's phones): here there is no such service, so it never connects and the token says so.
package com.torbedor.iReader.gionee.account;

import android.content.Context;

import com.torbedor.iReader.gionee.RequestToken;

public class GioneeAccountAgent {
	private static GioneeAccountAgent sAgent;
	private final RequestToken mToken;
	private Runnable mOnConnected;

	private GioneeAccountAgent(RequestToken token) {
		mToken = token;
	}

	public static synchronized GioneeAccountAgent getAgent(Context context, RequestToken token) {
		if (sAgent == null) {
			sAgent = new GioneeAccountAgent(token);
		}
		return sAgent;
	}

	public boolean isGioneeServiceConnected() {
		return false;
	}

	/** Runs once the service connects, which it never does here. */
	public void setOnAccountServiceConnected(Runnable onConnected) {
		mOnConnected = onConnected;
	}

	/** There is no service to bind: the connect callback is let go. */
	public void bindGioneeService() {
		mOnConnected = null;
	}

	public void initGioneeToken() {
		mToken.setStatus("-1");
		mToken.setReason("no account service");
	}
}
