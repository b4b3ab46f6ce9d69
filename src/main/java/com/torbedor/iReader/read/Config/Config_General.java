package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

/**
 * App-wide settings: night mode and the shelf class (folder) new books go to.
 */
public class Config_General {

    private static final String KEY_NIGHT = "enableNight";
    private static final String KEY_SHELF_CLASS = "bookShelfCurrClass";
    private static final String KEY_READER_SKIN = "readerSkin";

    private final SharedPreferences mPrefs;

    public boolean mEnableNight;
    public String mBookShlefCurrClass;
    /** The name of the skin in use, empty for the default one. */
    public String mReaderSkin;

    Config_General(SharedPreferences prefs) {
        mPrefs = prefs;
        mEnableNight = prefs.getBoolean(KEY_NIGHT, false);
        mBookShlefCurrClass = prefs.getString(KEY_SHELF_CLASS, "");
        mReaderSkin = prefs.getString(KEY_READER_SKIN, "");
    }

    public void changeNight(boolean night) {
        mEnableNight = night;
        mPrefs.edit().putBoolean(KEY_NIGHT, night).apply();
    }
}
