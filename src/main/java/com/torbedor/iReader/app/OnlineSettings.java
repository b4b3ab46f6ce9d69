package com.torbedor.iReader.app;

import android.content.Context;
import android.content.SharedPreferences;

/** 在线书城的开关，与 settings.SettingManager 同存在 online_settings 中 */
public final class OnlineSettings {
	private static OnlineSettings sInstance;
	/** 所属的应用（换了应用即换一份） */
	private final Context mApp;
	private final SharedPreferences mPrefs;

	private OnlineSettings(Context context) {
		mApp = context.getApplicationContext();
		mPrefs = mApp.getSharedPreferences("online_settings", Context.MODE_PRIVATE);
	}

	public static synchronized OnlineSettings getInstance(Context context) {
		if (sInstance == null || sInstance.mApp != context.getApplicationContext()) {
			sInstance = new OnlineSettings(context);
		}
		return sInstance;
	}

	/** 付费下载是否要先登录 */
	public void setFeeLogin(boolean needLogin) {
		mPrefs.edit().putBoolean("FeeLogin", needLogin).apply();
	}
}
