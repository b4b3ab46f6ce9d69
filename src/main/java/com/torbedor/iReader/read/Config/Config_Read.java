package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Core.RenderConfig;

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
    private static final String KEY_SCREEN_DIRECTION = "screenDirection";
    private static final String KEY_V_LAYOUT = "isVLayout";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_AUTO_BRIGHTNESS = "enableAutoBrightness";
    private static final String KEY_BRIGHTNESS = "brightness";
    private static final String KEY_LAYOUT = "useLayout";
    private static final String KEY_FONT_FAMILY = "fontFamily";
    /** The layout settings file used until the reader picks another. */
    public static final String DEFAULT_LAYOUT = "theme_layout_phone35";

    private final SharedPreferences mPrefs;

    public boolean mEnableShowImmersive;
    public boolean mEnableShowSysBar;
    public boolean mProtectEyes;
    public String mUseTheme;
    /** The name of the layout settings file (Config_Read_Layout) in use. */
    public String mUseLayout;
    /** The font the text is set in; empty for the system's. */
    public String mFontFamily;
    public boolean mCartoonDanmuOpen;
    /** The screen orientation chosen for reading: 0 or 1. */
    public int mScreenDirection;
    /** Text laid out in vertical columns. */
    public boolean mIsVLayout;
    /** Chinese text is shown in traditional characters. */
    public boolean mLanguage;
    /** The screen follows the system brightness; otherwise mBrightness (0 to 1) is used. */
    public boolean mEnableAutoBrightness;
    public float mBrightness;
    /** Reading aloud: 0 with a voice on the device, 1 with an online voice. */
    public int mTTSMode;
    public int mTTSSpeed;
    /** The chosen local and online voice ids ("##_##_##" lets the plugin choose) and their names. */
    public String mTTSVoiceL;
    public String mTTSVoiceO;
    public String mTTSNameL;
    public String mTTSNameO;
    /** The reading progress shown: 0 of the whole book, 1 of the chapter. */
    public int mCustomReadProgressMode;

    Config_Read(SharedPreferences prefs) {
        mPrefs = prefs;
        mEnableShowImmersive = prefs.getBoolean(KEY_IMMERSIVE, true);
        mEnableShowSysBar = prefs.getBoolean(KEY_SYS_BAR, false);
        mProtectEyes = prefs.getBoolean(KEY_PROTECT_EYES, false);
        mUseTheme = prefs.getString(KEY_THEME, "");
        mUseLayout = prefs.getString(KEY_LAYOUT, DEFAULT_LAYOUT);
        mFontFamily = prefs.getString(KEY_FONT_FAMILY, "");
        mCartoonDanmuOpen = prefs.getBoolean(KEY_CARTOON_DANMU, true);
        mScreenDirection = prefs.getInt(KEY_SCREEN_DIRECTION, 0);
        mIsVLayout = prefs.getBoolean(KEY_V_LAYOUT, false);
        mLanguage = prefs.getBoolean(KEY_LANGUAGE, false);
        mEnableAutoBrightness = prefs.getBoolean(KEY_AUTO_BRIGHTNESS, true);
        mBrightness = prefs.getFloat(KEY_BRIGHTNESS, 0.5f);
        mTTSMode = prefs.getInt("ttsMode", 0);
        mTTSSpeed = prefs.getInt("ttsSpeed", 5);
        mTTSVoiceL = prefs.getString("ttsVoiceL", "##_##_##");
        mTTSVoiceO = prefs.getString("ttsVoiceO", "##_##_##");
        mTTSNameL = prefs.getString("ttsNameL", "");
        mTTSNameO = prefs.getString("ttsNameO", "");
        mCustomReadProgressMode = prefs.getInt("customReadProgressMode", 0);
    }

    /**
     * The page layout of the layout in use, one page a screen: its side paddings are fractions
     * of the screen width.
     */
    public RenderConfig buildRenderConfig() {
        Config_Read_Layout layout = Config_Read_Layout.load(mUseLayout, Config_Read_Layout.MODE_NORMAL_ONEPAGE);
        int width = APP.getAppContext().getResources().getDisplayMetrics().widthPixels;
        return new RenderConfig(Math.round(layout.padding_Left * width), Math.round(layout.padding_Right * width));
    }

    public boolean isNightMode() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    public void changeReadProgressMode(int mode) {
        mCustomReadProgressMode = mode;
        mPrefs.edit().putInt("customReadProgressMode", mode).apply();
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

    public void enableAutoBrightness(boolean auto) {
        mEnableAutoBrightness = auto;
        mPrefs.edit().putBoolean(KEY_AUTO_BRIGHTNESS, auto).apply();
    }

    public void changeCartoonDanmu(boolean open) {
        mCartoonDanmuOpen = open;
        mPrefs.edit().putBoolean(KEY_CARTOON_DANMU, open).apply();
    }

    public void changeTTSModeTo(int mode) {
        mTTSMode = mode;
        mPrefs.edit().putInt("ttsMode", mode).apply();
    }

    public void changeTTSSpeedTo(int speed) {
        mTTSSpeed = speed;
        mPrefs.edit().putInt("ttsSpeed", speed).apply();
    }

    public void changeTTSVoiceLocalTo(String voice) {
        mTTSVoiceL = voice;
        mPrefs.edit().putString("ttsVoiceL", voice).apply();
    }

    public void changeTTSVoiceOnlineTo(String voice) {
        mTTSVoiceO = voice;
        mPrefs.edit().putString("ttsVoiceO", voice).apply();
    }

    public void changeTTSVoiceNameLocalTo(String name) {
        mTTSNameL = name;
        mPrefs.edit().putString("ttsNameL", name).apply();
    }

    public void changeTTSVoiceNameOnlineTo(String name) {
        mTTSNameO = name;
        mPrefs.edit().putString("ttsNameO", name).apply();
    }
}
