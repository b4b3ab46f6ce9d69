/*
 * The signed-in account: user name, session id (zysid), uid, the bound third-party id and the
 * login state, kept in the "account" preferences. Listeners hear of a change of user.
 */
package com.torbedor.iReader.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

import java.util.concurrent.CopyOnWriteArrayList;

public class Account {
	private static final String PREFS = "account";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_ZYSID = "zysid";
	private static final String KEY_UID = "uid";
	private static final String KEY_THIRD_ID = "third_id";
	private static final String KEY_BOUND = "bound";
	private static final String KEY_LAST_LOGIN_OK = "last_login_success";
	private static final String KEY_REAL_NAME_CHECK = "need_real_name_check";

	private static volatile Account sInstance;

	private final CopyOnWriteArrayList<IAccountChangeCallback> mCallbacks = new CopyOnWriteArrayList<IAccountChangeCallback>();
	private boolean mLoaded;
	private String mUserName = "";
	private String mZysid = "";
	private String mUid = "";
	private String mThirdId = "";
	private boolean mBound;
	private boolean mLastLoginSuccess;
	private boolean mNeedRealNameCheck;

	public static Account getInstance() {
		if (sInstance == null) {
			synchronized (Account.class) {
				if (sInstance == null) {
					sInstance = new Account();
				}
			}
		}
		return sInstance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Reads the stored account; onLoaded (may be null) runs afterwards. */
	public synchronized void loadAccount(Context context, Runnable onLoaded) {
		SharedPreferences sp = prefs(context);
		mUserName = sp.getString(KEY_USER_NAME, "");
		mZysid = sp.getString(KEY_ZYSID, "");
		mUid = sp.getString(KEY_UID, "");
		mThirdId = sp.getString(KEY_THIRD_ID, "");
		mBound = sp.getBoolean(KEY_BOUND, false);
		mLastLoginSuccess = sp.getBoolean(KEY_LAST_LOGIN_OK, false);
		mNeedRealNameCheck = sp.getBoolean(KEY_REAL_NAME_CHECK, false);
		mLoaded = true;
		if (onLoaded != null) {
			onLoaded.run();
		}
	}

	private void ensureLoaded() {
		if (!mLoaded && APP.getAppContext() != null) {
			loadAccount(APP.getAppContext(), null);
		}
	}

	public String getUserName() {
		ensureLoaded();
		return mUserName == null ? "" : mUserName;
	}

	/** Key of the user's locally scrambled records: the user name's bytes multiplied from 0x6A5, mod 65535. */
	public int hashUserName() {
		int key = 0x6A5;
		for (byte b : getUserName().getBytes()) {
			key *= b;
		}
		return key % 65535;
	}

	/** The user name as far as it is known, without reading the stored account. */
	public String getUserNameLazy() {
		return mUserName;
	}

	public String getUid() {
		ensureLoaded();
		return mUid;
	}

	public String getThirdId() {
		ensureLoaded();
		return mThirdId;
	}

	public boolean isBound() {
		ensureLoaded();
		return mBound;
	}

	public boolean hasZysid() {
		ensureLoaded();
		return !TextUtils.isEmpty(mZysid);
	}

	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(getUserName());
	}

	public boolean isLastLoginSuccess() {
		ensureLoaded();
		return mLastLoginSuccess;
	}

	public boolean needRealNameCheck() {
		ensureLoaded();
		return mNeedRealNameCheck;
	}

	/** The account part of a request query: "usr=...&zysid=...". */
	public String getAccountParams() {
		return "usr=" + Uri.encode(getUserName()) + "&zysid=" + Uri.encode(mZysid);
	}

	public String getZysid() {
		ensureLoaded();
		return mZysid;
	}

	/** The session id the account requests send: the zysid. */
	public String getSessionId() {
		return getZysid();
	}

	/** Profile values the sign-in answer brought (nickname, phone, avatar, zyeid, user type). */
	private String profile(String key) {
		Context c = APP.getAppContext();
		return c == null ? "" : prefs(c).getString("profile_" + key, "");
	}

	/** Keeps the profile fields of a sign-in answer's body. */
	public void saveProfile(org.json.JSONObject body) {
		Context c = APP.getAppContext();
		if (c == null || body == null) {
			return;
		}
		SharedPreferences.Editor e = prefs(c).edit();
		for (String key : new String[]{"nickname", "phone", "avatar", "avatarFrame", "zyeid", "userType"}) {
			e.putString("profile_" + key, body.optString(key, ""));
		}
		e.commit();
	}

	public String getNickname() {
		return profile("nickname");
	}

	public String getPhone() {
		return profile("phone");
	}

	public String getAvatar() {
		return profile("avatar");
	}

	/** The frame drawn around the avatar. */
	public String getAvatarFrame() {
		return profile("avatarFrame");
	}

	public String getZyEid() {
		return profile("zyeid");
	}

	public boolean hasZyEid() {
		return !TextUtils.isEmpty(getZyEid());
	}

	public String getUserType() {
		return profile("userType");
	}

	/** The sign of a sorted parameter string: MD5 of it followed by the session id. */
	public String signRequest(String params) {
		return com.torbedor.iReader.tools.MD5.md5(params + getZysid());
	}

	/** url with the account parameters and their sign added. */
	public String buildSignedUrl(String url) {
		String params = getAccountParams();
		String full = url + (url.indexOf('?') < 0 ? "?" : "&") + params;
		return full + "&sign=" + signRequest(params);
	}

	/**
	 * Stores the account of a sign-in answer; with notifyChange the change callbacks hear of it,
	 * the 'before' ones while the previous account is still stored.
	 */
	public boolean parseLoginResponse(String response, boolean notifyChange) {
		String previous = getUserName();
		if (notifyChange) {
			org.json.JSONObject json = null;
			try {
				json = new org.json.JSONObject(response);
			} catch (Exception e) {
				com.torbedor.iReader.tools.LOG.e(e);
			}
			org.json.JSONObject body = json == null || json.optInt("code", -1) != 0 ? null : json.optJSONObject("body");
			if (body != null && body.optString("userName", "").length() > 0) {
				for (IAccountChangeCallback c : mCallbacks) {
					c.onBeforeAccountChange(previous, body.optString("userName"));
				}
			}
		}
		boolean ok = new account.login.AccountRequest().parseLoginResponse(response);
		if (ok && notifyChange) {
			for (IAccountChangeCallback c : mCallbacks) {
				c.onAfterAccountChange(previous, getUserName());
			}
		}
		return ok;
	}

	/** Asks the server for the signed-in user's profile and keeps it; onDone (may be null) runs after an answer. */
	public void fetchUserInfo(final Runnable onDone) {
		if (!isLoggedIn()) {
			return;
		}
		app.http.HttpRequest request = new app.http.HttpRequest();
		request.setOnHttpEventListener(new app.http.HttpEventListener() {
			@Override
			public void onHttpEvent(app.http.HttpEvent event, int what, Object result) {
				if (what != app.http.HttpEvent.EVENT_STRING) {
					return;
				}
				try {
					org.json.JSONObject json = new org.json.JSONObject(String.valueOf(result));
					if (json.optInt("code", -1) == 0) {
						saveProfile(json.optJSONObject("body"));
					}
				} catch (Exception e) {
					com.torbedor.iReader.tools.LOG.e(e);
				}
				if (onDone != null) {
					onDone.run();
				}
			}
		});
		request.getUrlString(com.torbedor.iReader.app.URL.appendURLParam(com.torbedor.iReader.app.URL.URL_ACCOUNT_USER_INFO + getAccountParams()));
	}

	/** Signs the user out without ending the process. */
	public void clearAccountData() {
		logoutAndExit(false);
	}

	public void addAccountChangeCallback(IAccountChangeCallback callback) {
		if (callback != null) {
			mCallbacks.addIfAbsent(callback);
		}
	}

	public void registerChangeCallback(IAccountChangeCallback callback) {
		addAccountChangeCallback(callback);
	}

	public void unregisterChangeCallback(IAccountChangeCallback callback) {
		mCallbacks.remove(callback);
	}

	/**
	 * Signs the user out: the stored session is cleared and listeners are told of the change to
	 * no user. With exit set the app's process ends afterwards.
	 */
	public void logoutAndExit(boolean exit) {
		String previous = getUserName();
		for (IAccountChangeCallback c : mCallbacks) {
			c.onBeforeAccountChange(previous, "");
		}
		synchronized (this) {
			mUserName = "";
			mZysid = "";
			mUid = "";
			mThirdId = "";
			mBound = false;
			mLastLoginSuccess = false;
			mNeedRealNameCheck = false;
			if (APP.getAppContext() != null) {
				prefs(APP.getAppContext()).edit().clear().commit();
			}
		}
		for (IAccountChangeCallback c : mCallbacks) {
			c.onAfterAccountChange(previous, "");
		}
		if (exit) {
			APP.killAppProcess();
		}
	}
}
