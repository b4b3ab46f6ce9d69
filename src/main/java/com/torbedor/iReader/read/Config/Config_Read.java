package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

/**
 * Reading settings: system bars while reading, eye protection, the chosen theme and the comment
 * stream (danmu) over comics. Night mode is the app-wide one.
 */
public class Config_Read {

    private static final String KEY_IMMERSIVE = "enableShowImmersive";
    private static final String KEY_SYS_BAR = "enableShowSysBar";
    private static final String KEY_PROTECT_EYES = "protectEyes";
    private static final String KEY_THEME = "useTheme";
    private static final String KEY_CARTOON_DANMU = "cartoonDanmu";

    private final SharedPreferences mPrefs;

    public boolean mEnableShowImmersive;
    public boolean mEnableShowSysBar;
    public boolean mProtectEyes;
    public String mUseTheme;
    public boolean mCartoonDanmuOpen;

    Config_Read(SharedPreferences prefs) {
        mPrefs = prefs;
        mEnableShowImmersive = prefs.getBoolean(KEY_IMMERSIVE, true);
        mEnableShowSysBar = prefs.getBoolean(KEY_SYS_BAR, false);
        mProtectEyes = prefs.getBoolean(KEY_PROTECT_EYES, false);
        mUseTheme = prefs.getString(KEY_THEME, "");
        mCartoonDanmuOpen = prefs.getBoolean(KEY_CARTOON_DANMU, true);
    }

    public boolean isNightMode() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    public void changeShowImmersive(boolean immersive) {
        mEnableShowImmersive = immersive;
        mPrefs.edit().putBoolean(KEY_IMMERSIVE, immersive).apply();
    }

    public void changeShowSysBar(boolean show) {
        mEnableShowSysBar = show;
        mPrefs.edit().putBoolean(KEY_SYS_BAR, show).apply();
    }

    public void changeProtectEyes(boolean protect) {
        mProtectEyes = protect;
        mPrefs.edit().putBoolean(KEY_PROTECT_EYES, protect).apply();
    }

    public void changeCartoonDanmu(boolean open) {
        mCartoonDanmuOpen = open;
        mPrefs.edit().putBoolean(KEY_CARTOON_DANMU, open).apply();
    }
}
