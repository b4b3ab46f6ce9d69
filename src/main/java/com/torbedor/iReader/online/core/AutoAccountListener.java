package com.torbedor.iReader.online.core;

import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;

/**
 * The answer of the automatic account request: an account (<username>, <password>, <Rgt>, as in
 * the old backup file) is taken; otherwise the request is tried again, at most three times.
 */
class AutoAccountListener implements OnHttpEventListener {
	private final Account mAccount;

	AutoAccountListener(Account account) {
		mAccount = account;
	}

	static String tag(String answer, String name) {
		int begin = answer.indexOf("<" + name + ">");
		int end = answer.indexOf("</" + name + ">");
		return begin < 0 || end < begin ? "" : answer.substring(begin + name.length() + 2, end);
	}

	/** Takes the account in answer; false when it holds none. */
	static boolean takeAccount(Account account, String answer) {
		String user = tag(answer, "username");
		String pwd = tag(answer, "password");
		String type = tag(answer, "Rgt");
		if (user.length() == 0 || pwd.length() == 0 || type.length() == 0) {
			return false;
		}
		account.update(user, pwd, type);
		return true;
	}

	@Override
	public void onHttpEvent(HttpChannel httpClient, int event, Object msg) {
		if (event == HttpChannel.EVENT_STRING && takeAccount(mAccount, (String) msg)) {
			return;
		}
		if ((event == HttpChannel.EVENT_STRING || event == HttpChannel.EVENT_ERROR) && mAccount.autoAccountRetryCount < 3) {
			mAccount.autoAccountRetryCount++;
			mAccount.requestAutoAccountInfo();
		}
	}
}
