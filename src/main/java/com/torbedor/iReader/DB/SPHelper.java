/*
 * Key/value store over the app's main SharedPreferences file; values are written with apply().
 */
package com.torbedor.iReader.DB;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

public class SPHelper {
	public static final String PREFS_NAME = "com.torbedor.iReader.SharedPreferences";

	private static volatile SPHelper sInstance;

	private final String mName;
	private SharedPreferences mPrefs;

	protected SPHelper(String name) {
		mName = name;
	}

	public static SPHelper getInstance() {
		if (sInstance == null) {
			synchronized (SPHelper.class) {
				if (sInstance == null) {
					sInstance = new SPHelper(PREFS_NAME);
				}
			}
		}
		return sInstance;
	}

	protected synchronized SharedPreferences prefs() {
		if (mPrefs == null) {
			mPrefs = APP.getAppContext().getSharedPreferences(mName, APP.getPreferenceMode());
		}
		return mPrefs;
	}

	public String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	/** Values given with apply() so far are written to the file now. */
	public void flush() {
		prefs().edit().commit();
	}

	public void setString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public float getFloat(String key, float defValue) {
		return prefs().getFloat(key, defValue);
	}

	public void setFloat(String key, float value) {
		prefs().edit().putFloat(key, value).apply();
	}

	public long getLong(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	/** Every key the store holds. */
	public java.util.Set<String> prefsKeys() {
		return new java.util.HashSet<String>(prefs().getAll().keySet());
	}

	public void remove(String... keys) {
		android.content.SharedPreferences.Editor editor = prefs().edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.apply();
	}

	public void remove(String key) {
		prefs().edit().remove(key).apply();
	}

	/** The reading menu's switch: others' ideas are shown in the text. */
	public void setIdeaSwitch(boolean on) {
		setBoolean("idea_switch", on);
	}

	public boolean isIdeaSwitchOn() {
		return getBoolean("idea_switch", true);
	}
}
