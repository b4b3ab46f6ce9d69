package com.torbedor.iReader.online.activity;

import android.content.Context;

import com.torbedor.iReader.online.tools.SharePreferenceUtil;

/** 书城的用户设置 */
public class UserSettingUtil extends SharePreferenceUtil {
	public UserSettingUtil(Context context) {
		super(context, "ONLINE_USER_SETTING");
	}

	public String getStringValue(String key, String def) {
		return sp.getString(key, def);
	}
}
