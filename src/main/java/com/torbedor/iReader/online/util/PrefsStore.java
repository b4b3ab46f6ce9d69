package com.torbedor.iReader.online.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 按名字取的一份 SharedPreferences */
public class PrefsStore {
    private final SharedPreferences mPrefs;

    public PrefsStore(Context context, String name) {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return mPrefs.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }
}
