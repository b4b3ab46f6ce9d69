package com.torbedor.iReader.online.core;

import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;

/** The answer of the auto-register result URL: an account is taken, anything else is asked again later. */
class AutoRegisterResultListener implements OnHttpEventListener {
	private final Account mAccount;

	AutoRegisterResultListener(Account account) {
		mAccount = account;
	}

	@Override
	public void onHttpEvent(HttpChannel httpClient, int event, Object msg) {
		if (event == HttpChannel.EVENT_STRING && AutoAccountListener.takeAccount(mAccount, (String) msg)) {
			return;
		}
		if (event == HttpChannel.EVENT_STRING || event == HttpChannel.EVENT_ERROR) {
			Account.retryAutoRegister(mAccount);
		}
	}
}
