package com.torbedor.iReader.online.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/** 一个 SharedPreferences 文件里的字符串键值 */
public class SharePreferenceUtil {
	protected final SharedPreferences sp;

	public SharePreferenceUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean writeStringValue(String key, String value) {
		return sp.edit().putString(key, value).commit();
	}

	public Map<String, ?> getAll() {
		return sp.getAll();
	}

	public boolean contains(String key) {
		return sp.contains(key);
	}

	public boolean delete(String key) {
		return sp.edit().remove(key).commit();
	}
}
