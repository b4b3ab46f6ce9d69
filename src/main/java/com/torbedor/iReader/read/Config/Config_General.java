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
    /** The name of the skin in use; "系统默认" (the name the skin screen and Theme_Zip give it) for the built-in one. */
    public String mReaderSkin;
    /** The day theme to go back to when night mode ends. */
    public String mReadCurrStyle;
    public boolean mDisableAnimation;
    public boolean mDisableBookShelfCoverFlow;
    public boolean mEnableDebugDrawRenderArea;
    public boolean mEnableDebugDrawMarginArea;
    public boolean mEnableDebugDrawSectArea;
    public boolean mEnableDebugDrawLineArea;

    Config_General(SharedPreferences prefs) {
        mPrefs = prefs;
        mEnableNight = prefs.getBoolean(KEY_NIGHT, false);
        mBookShlefCurrClass = prefs.getString(KEY_SHELF_CLASS, "");
        mReaderSkin = prefs.getString(KEY_READER_SKIN, "系统默认");
        mReadCurrStyle = prefs.getString("readCurrStyle", "");
        mDisableAnimation = prefs.getBoolean("disableAnimation", false);
        mDisableBookShelfCoverFlow = prefs.getBoolean("disableBookShelfCoverFlow", false);
        mEnableDebugDrawRenderArea = prefs.getBoolean("enableDebugDrawRenderArea", false);
        mEnableDebugDrawMarginArea = prefs.getBoolean("enableDebugDrawMarginArea", false);
        mEnableDebugDrawSectArea = prefs.getBoolean("enableDebugDrawSectArea", false);
        mEnableDebugDrawLineArea = prefs.getBoolean("enableDebugDrawLineArea", false);
    }

    /** Stores a switch under its key (the field's name without "m"). */
    void save(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    /** Every app-wide setting back to its default (ConfigMgr.load reads them again). */
    public void reset() {
        mPrefs.edit().clear().commit();
    }

    public void changeNight(boolean night) {
        mEnableNight = night;
        mPrefs.edit().putBoolean(KEY_NIGHT, night).apply();
    }

    public void changeReaderSkinTo(String skin) {
        mReaderSkin = skin;
        mPrefs.edit().putString(KEY_READER_SKIN, skin).apply();
    }

    public void changeReadStyleRec(String theme) {
        mReadCurrStyle = theme;
        mPrefs.edit().putString("readCurrStyle", theme).apply();
    }
}
