package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.Util;

/**
 * Reading settings: system bars while reading, eye protection, the chosen theme and the comment
 * stream (danmu) over comics. Night mode is the app-wide one.
 */
public class Config_Read {

    private static final String KEY_IMMERSIVE = "enableShowImmersive";
    private static final String KEY_SYS_BAR = "enableShowSysBar";
    private static final String KEY_PROTECT_EYES = "protectEyes";
    private static final String KEY_EPUB_CHANGE_FONT = "enableEpubChangeFont";
    private static final String KEY_THEME = "useTheme";
    private static final String KEY_CARTOON_DANMU = "cartoonDanmu";
    private static final String KEY_SCREEN_DIRECTION = "ScreenDirection";
    private static final String KEY_V_LAYOUT = "KEY_HVLAYOUT";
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
    /** A typeset book's text is set in the chosen font instead of its own. */
    public boolean mEnableEpubChangeFont;
    public String mUseTheme;
    /** The name of the layout settings file (Config_Read_Layout) in use. */
    public String mUseLayout;
    /** The font the text is set in; empty for the system's. */
    public String mFontFamily;
    public boolean mCartoonDanmuOpen;
    /** The window's system insets (navigation bar) the cartoon screen lays its bars out by. */
    public static int mSystemWindowInsetLeft;
    public static int mSystemWindowInsetRight;
    public static int mSystemWindowInsetBottom;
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
    /** Page turning: pages (Read) or one scrolling column (Scroll). */
    public enum ReadMode { Read, Scroll }

    public ReadMode mReadMode;
    /** The spacing style file in use, and the theme file used at night. */
    public String mUseStyle;
    /** The spacing style in use (the user's own while none is chosen). */
    public Config_Read_Style mRead_Style;
    public String mReadNightStyleFile;
    /** The page-turn effect; 3 is the scrolling column. */
    public int mBookEffectMode;
    /** Auto-scroll speed 1..100 and its effect (rolling or page by page). */
    public int mAutoScrollSpeed;
    public int mAutoScrollMode;
    /** Brightness while night mode is on, apart from the day one. */
    public boolean mEnableAutoBrightnessForNight;
    public float mBrightnessForNight;
    /** New ideas are visible only to their writer unless the writer opens them to all. */
    public boolean mEnableSendIdeaOnlyForself;
    public boolean mEnableShowTopInfobar;
    /** The reading progress is shown in pages (else in percent); set when a book's read config is applied. */
    public boolean mEnableShowPositionByPage;
    public boolean mEnableTwoPage;
    public boolean mEnableVolumeKey;
    public boolean mEnableAutoScroll;
    /** Minutes of reading before the rest reminder, 0 for none. */
    public int mRestMindTime;
    public boolean mEnableShowBottomInfobar;
    public boolean mEnableIndent;
    public boolean mEnableRealBook;
    public boolean mEnableShowLastLine;
    /** Chapters of an online book fetched ahead while reading. */
    public int mEbk3CacheChapLen;
    /** Minutes the screen stays lit while reading, 0 for the system's time. */
    public int mCustomLightUpTime;
    /** The text size in pixels, 0 for the default size. */
    public int mFontSize;
    /** The font family of Latin text; "跟随中文" for the one of the Chinese text. */
    public String mFontEnFamily;
    /** The gap between the two pages of a two-page spread, in dp. */
    public int mMiddleRidgeWidth;
    /** Bits of getEnableFlag(). */
    public static final int FLAG_INDENT = 1, FLAG_SHOW_LAST_LINE = 2, FLAG_REAL_BOOK = 4;

    Config_Read(SharedPreferences prefs) {
        mPrefs = prefs;
        mEnableShowImmersive = prefs.getBoolean(KEY_IMMERSIVE, true);
        mEnableShowSysBar = prefs.getBoolean(KEY_SYS_BAR, false);
        mProtectEyes = prefs.getBoolean(KEY_PROTECT_EYES, false);
        mEnableEpubChangeFont = prefs.getBoolean(KEY_EPUB_CHANGE_FONT, false);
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
        mReadMode = ReadMode.values()[prefs.getInt("readMode", 0)];
        mUseStyle = prefs.getString("useStyle", "");
        mRead_Style = Config_Read_Style.load(mUseStyle.isEmpty() ? "theme_user" : mUseStyle);
        mReadNightStyleFile = prefs.getString("readNightStyle", "theme_bg_yejian");
        mBookEffectMode = prefs.getInt("bookEffectMode", 0);
        mAutoScrollSpeed = prefs.getInt("autoScrollSpeed", 50);
        mAutoScrollMode = prefs.getInt("AutoScrollMode", 0);
        mEnableAutoBrightnessForNight = prefs.getBoolean("enableAutoBrightnessNight", true);
        mBrightnessForNight = prefs.getFloat("brightnessNight", 0.3f);
        mEnableSendIdeaOnlyForself = prefs.getBoolean("enableSendIdeaOnlyForself", false);
        mEnableShowTopInfobar = prefs.getBoolean("enableShowTopInfobar", true);
        mEnableTwoPage = prefs.getBoolean("enableTwoPage", false);
        mEnableVolumeKey = prefs.getBoolean("enableVolumeKey", true);
        mEnableAutoScroll = prefs.getBoolean("enableAutoScroll", false);
        mRestMindTime = prefs.getInt("restMindTime", 0);
        mEnableShowBottomInfobar = prefs.getBoolean("enableShowBottomInfobar", true);
        mEnableIndent = prefs.getBoolean("enableIndent", true);
        mEnableRealBook = prefs.getBoolean("enableRealBook", false);
        mEnableShowLastLine = prefs.getBoolean("enableShowLastLine", false);
        mEbk3CacheChapLen = prefs.getInt("ebk3CacheChapLen", 5);
        mCustomLightUpTime = prefs.getInt("customLightUpTime", 0);
        mFontSize = prefs.getInt("fontSize", 0);
        mFontEnFamily = prefs.getString("fontEnFamily", "跟随中文");
        mMiddleRidgeWidth = prefs.getInt("middleRidgeWidth", 20);
    }

    /** Stores a boolean or int setting under its key (the field's name without "m"). */
    void save(String key, Object value) {
        if (value instanceof Boolean) {
            mPrefs.edit().putBoolean(key, (Boolean) value).apply();
        } else {
            mPrefs.edit().putInt(key, (Integer) value).apply();
        }
    }

    /** Every reading setting back to its default (ConfigMgr.load reads them again). */
    public void reset() {
        mPrefs.edit().clear().commit();
    }

    /**
     * The page layout of the layout in use, one page a screen: its paddings are in inches;
     * with the colours and background of the theme in use.
     */
    public RenderConfig buildRenderConfig() {
        Config_Read_Layout layout = Config_Read_Layout.load(mUseLayout, Config_Read_Layout.MODE_NORMAL_ONEPAGE);
        int width = APP.getAppContext().getResources().getDisplayMetrics().widthPixels;
        RenderConfig config = new RenderConfig(Util.inToPixel(APP.getAppContext(), layout.padding_Left), Util.inToPixel(APP.getAppContext(), layout.padding_Right));
        Config_Read_Theme theme = Config_Read_Theme.load(mUseTheme);
        config.fontColor = theme.fontColor;
        config.bgColor = theme.bgColor;
        config.bgImgPath = theme.bgImgPath;
        config.isUseBgImgPath = theme.usBgImg;
        int height = APP.getAppContext().getResources().getDisplayMetrics().heightPixels;
        config.infoBarHeight = Math.round(layout.infobar_Height * height);
        config.infoBarTopHeight = mEnableShowTopInfobar ? config.infoBarHeight : 0;
        config.showBottomInfobar = mEnableShowBottomInfobar;
        config.realBookMode = mEnableRealBook;
        config.fontFamily = mFontFamily;
        config.defFontSize = Util.dipToPixel2(22);
        config.fontSize = mFontSize > 0 ? mFontSize : config.defFontSize;
        config.infobarFontSize = Util.dipToPixel2(13);
        config.paddingTop = Util.inToPixel(APP.getAppContext(), layout.padding_Top);
        config.paddingBottom = Util.inToPixel(APP.getAppContext(), layout.padding_Bottom);
        config.marginLeft = Math.round(layout.margin_Left * width);
        config.marginRight = Math.round(layout.margin_Right * width);
        config.marginTop = Math.round(layout.margin_Top * height);
        config.marginBottom = Math.round(layout.margin_Bottom * height);
        return config;
    }

    /** Reading hides the system bars (the status bar is not shown while reading). */
    public boolean isImmersive() {
        return !mEnableShowSysBar;
    }

    public boolean isCartoonDanmuOpened() {
        return mCartoonDanmuOpen;
    }

    public boolean isNightMode() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    /** The on/off text settings as one bit set for the core (FLAG_*). */
    public int getEnableFlag() {
        return (mEnableIndent ? FLAG_INDENT : 0) | (mEnableShowLastLine ? FLAG_SHOW_LAST_LINE : 0)
                | (mEnableRealBook ? FLAG_REAL_BOOK : 0);
    }

    public void changeFontSize(int size) {
        mFontSize = size;
        save("fontSize", size);
    }

    public void changeFontFamily(String family) {
        mFontFamily = family;
        mPrefs.edit().putString(KEY_FONT_FAMILY, family).apply();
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

    public void changeReadMode(ReadMode mode) {
        mReadMode = mode;
        mPrefs.edit().putInt("readMode", mode.ordinal()).apply();
    }

    public void changeBookEffectMode(int mode) {
        mBookEffectMode = mode;
        mPrefs.edit().putInt("bookEffectMode", mode).apply();
    }

    public void changeAutoScrollSpeed(int speed) {
        mAutoScrollSpeed = speed;
        mPrefs.edit().putInt("autoScrollSpeed", speed).apply();
    }

    public void changeAutoScrollMode(int mode) {
        mAutoScrollMode = mode;
        mPrefs.edit().putInt("AutoScrollMode", mode).apply();
    }

    public void changeBrightness(float brightness) {
        mBrightness = brightness;
        mPrefs.edit().putFloat(KEY_BRIGHTNESS, brightness).apply();
    }

    public void changeBrightnessForNight(float brightness) {
        mBrightnessForNight = brightness;
        mPrefs.edit().putFloat("brightnessNight", brightness).apply();
    }

    public void enableAutoBrightnessForNight(boolean auto) {
        mEnableAutoBrightnessForNight = auto;
        mPrefs.edit().putBoolean("enableAutoBrightnessNight", auto).apply();
    }

    public void changeTheme(String theme) {
        mUseTheme = theme;
        mPrefs.edit().putString(KEY_THEME, theme).apply();
    }

    public void changeReadNight(String theme) {
        mReadNightStyleFile = theme;
        mPrefs.edit().putString("readNightStyle", theme).apply();
    }

    public void changeLayout(String layout) {
        mUseLayout = layout;
        mPrefs.edit().putString(KEY_LAYOUT, layout).apply();
    }

    public void changeStyle(String style) {
        mUseStyle = style;
        mPrefs.edit().putString("useStyle", style).apply();
        mRead_Style = Config_Read_Style.load(style);
    }

    public void changeScreenDirection(int direction) {
        mScreenDirection = direction;
        mPrefs.edit().putInt(KEY_SCREEN_DIRECTION, direction).apply();
    }

    public void changeVLayout(boolean vertical) {
        mIsVLayout = vertical;
        mPrefs.edit().putBoolean(KEY_V_LAYOUT, vertical).apply();
    }

    public void changeLanguage(boolean traditional) {
        mLanguage = traditional;
        mPrefs.edit().putBoolean(KEY_LANGUAGE, traditional).apply();
    }
}
