package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Core.RenderConfig;

/**
 * Changes reading settings for a reading screen and stores them; with the screen's core, the
 * open page shows the change at once.
 */
public class ConfigChanger {

    /** Told after a theme was applied. */
    public interface OnThemeChangeListener {
        void onThemeChange();
    }

    private final LayoutCore mCore;
    private OnThemeChangeListener mThemeListener;
    private int mBgColor = 0xFFFFFFFF;
    private String mBgImgPath;
    private boolean mUseBgImg;

    public ConfigChanger() {
        this(null);
    }

    public ConfigChanger(LayoutCore core) {
        mCore = core;
    }

    private static Config_Read read() {
        return ConfigMgr.getInstance().getReadConfig();
    }

    /**
     * Switches night mode for the whole app and stores it; the page takes the night theme
     * (mReadNightStyleFile), or the day theme kept in mReadCurrStyle when night mode ends.
     * isLocalBook tells whether the reading screen shows a local file; the switch is the same.
     */
    public void enableNightMode(boolean night, boolean isLocalBook) {
        general().changeNight(night);
        themeTo(night ? read().mReadNightStyleFile : general().mReadCurrStyle);
    }

    public void setOnThemeChangeListener(OnThemeChangeListener listener) {
        mThemeListener = listener;
    }

    /** Applies the colours and background of the theme kept in the settings file themeFile. */
    public void themeTo(String themeFile) {
        Config_Read_Theme theme = Config_Read_Theme.load(themeFile);
        read().changeTheme(themeFile);
        mBgColor = theme.bgColor;
        mBgImgPath = theme.bgImgPath;
        mUseBgImg = theme.usBgImg;
        if (mCore != null) {
            mCore.setConfigFontColor(theme.fontColor);
            mCore.setConfigBg(mBgColor, mBgImgPath, mUseBgImg);
        }
        if (mThemeListener != null) mThemeListener.onThemeChange();
    }

    public void enableShowTopInfoBar(boolean show) {
        read().mEnableShowTopInfobar = show;
        read().save("enableShowTopInfobar", show);
    }

    public void enableShowBottomInfoBar(boolean show) {
        read().mEnableShowBottomInfobar = show;
        read().save("enableShowBottomInfobar", show);
    }

    public void enableShowSysBar(boolean show) {
        read().changeShowSysBar(show);
    }

    public void enableVolumeKey(boolean enable) {
        read().mEnableVolumeKey = enable;
        read().save("enableVolumeKey", enable);
    }

    public void enableTwoPage(boolean enable) {
        read().mEnableTwoPage = enable;
        read().save("enableTwoPage", enable);
    }

    public void enableGlobalIndent(boolean enable) {
        read().mEnableIndent = enable;
        read().save("enableIndent", enable);
    }

    /** Real-book mode draws the book's edge in the page's right margin; 0 when it is off. */
    public int getBookSideWidth() {
        return read().mEnableRealBook ? read().buildRenderConfig().marginRight : 0;
    }

    public void enableGlobalRealBook(boolean enable) {
        read().mEnableRealBook = enable;
        read().save("enableRealBook", enable);
    }

    public void enableShowLastLine(boolean enable) {
        read().mEnableShowLastLine = enable;
        read().save("enableShowLastLine", enable);
    }

    public void restMindTimeTo(int minutes) {
        read().mRestMindTime = minutes;
        read().save("restMindTime", minutes);
    }

    public void customLightUpTimeTo(int minutes) {
        read().mCustomLightUpTime = minutes;
        read().save("customLightUpTime", minutes);
    }

    public void ebk3CacheChapLenTo(int chapters) {
        read().mEbk3CacheChapLen = chapters;
        read().save("ebk3CacheChapLen", chapters);
    }

    private static Config_General general() {
        return ConfigMgr.getInstance().getGeneralConfig();
    }

    public void disableAnimation(boolean disable) {
        general().mDisableAnimation = disable;
        general().save("disableAnimation", disable);
    }

    public void disableBookShelfCoverFlow(boolean disable) {
        general().mDisableBookShelfCoverFlow = disable;
        general().save("disableBookShelfCoverFlow", disable);
    }

    public void enableDebugDrawRenderArea(boolean enable) {
        general().mEnableDebugDrawRenderArea = enable;
        general().save("enableDebugDrawRenderArea", enable);
    }

    public void enableDebugDrawMarginArea(boolean enable) {
        general().mEnableDebugDrawMarginArea = enable;
        general().save("enableDebugDrawMarginArea", enable);
    }

    public void enableDebugDrawSectArea(boolean enable) {
        general().mEnableDebugDrawSectArea = enable;
        general().save("enableDebugDrawSectArea", enable);
    }

    public void enableDebugDrawLineArea(boolean enable) {
        general().mEnableDebugDrawLineArea = enable;
        general().save("enableDebugDrawLineArea", enable);
    }

    /** The reading font becomes the FontMgr font named family. */
    public void fontFamilyTo(String family) {
        read().changeFontFamily(family);
    }

    /** The user's own theme, where colours and pictures picked one by one are kept. */
    private static android.content.SharedPreferences.Editor userTheme() {
        return ConfigMgr.prefs(Config_UserStore.FILE).edit();
    }

    public void fontColorTo(int color) {
        userTheme().putInt("DayFontColor", color).apply();
        if (mCore != null) mCore.setConfigFontColor(color);
    }

    public void bgColorTo(int color) {
        mBgColor = color;
        mUseBgImg = false;
        userTheme().putInt("DayBgColor", color).putBoolean("DayUseBgImg", false).apply();
        if (mCore != null) mCore.setConfigBg(mBgColor, mBgImgPath, false);
    }

    public void useBgImg(boolean use) {
        mUseBgImg = use;
        userTheme().putBoolean("DayUseBgImg", use).apply();
        if (mCore != null) mCore.setConfigBg(mBgColor, mBgImgPath, use);
    }

    public void bgImgTo(String path) {
        mBgImgPath = path;
        userTheme().putString("DayBgImgPath", path).apply();
        if (mCore != null) mCore.setConfigBg(mBgColor, path, mUseBgImg);
    }

    public void sizeTo(int size) {
        read().changeFontSize(size);
        if (mCore != null) mCore.setConfigFontSize(size);
    }

    /** The spacing style that custom spacing goes to: the one in use, else the user's own. */
    private static String styleFile() {
        String style = read().mUseStyle;
        if (style == null || style.isEmpty()) {
            style = "theme_user";
            read().changeStyle(style);
        }
        return style;
    }

    public void lineSpaceTo(float space) {
        ConfigMgr.prefs(styleFile()).edit().putFloat("LineSpace", space).apply();
        if (mCore != null) mCore.setConfigLineSpacePer(space);
    }

    public void sectSpaceTo(float space) {
        ConfigMgr.prefs(styleFile()).edit().putFloat("SectSpace", space).apply();
    }

    private static String modeSuffix(int mode) {
        return mode == Config_Read_Layout.MODE_NORMAL_TWOPAGE ? "Two" : mode == Config_Read_Layout.MODE_SCROLL ? "Scroll" : "One";
    }

    /**
     * Stores page paddings (pixels, kept in inches as the layout file holds them) for a layout
     * mode, and lays the open book out again with that layout.
     */
    private void paddingTo(String[] keys, int px, int mode) {
        android.util.DisplayMetrics dm = com.torbedor.iReader.app.APP.getAppContext().getResources().getDisplayMetrics();
        android.content.SharedPreferences.Editor e = ConfigMgr.prefs(read().mUseLayout).edit();
        for (String key : keys) {
            e.putFloat(key + modeSuffix(mode), dm.xdpi > 0 ? px / dm.xdpi : 0f);
        }
        e.apply();
        if (mCore != null) {
            applyPadding(Config_Read_Layout.load(read().mUseLayout, mode));
        }
    }

    private void applyPadding(Config_Read_Layout l) {
        android.content.Context c = com.torbedor.iReader.app.APP.getAppContext();
        mCore.setConfigPadding(com.torbedor.iReader.tools.Util.inToPixel(c, l.padding_Left), com.torbedor.iReader.tools.Util.inToPixel(c, l.padding_Top),
                com.torbedor.iReader.tools.Util.inToPixel(c, l.padding_Right), com.torbedor.iReader.tools.Util.inToPixel(c, l.padding_Bottom));
    }

    public void paddingTopTo(int px, int mode) {
        paddingTo(new String[]{"PaddingT"}, px, mode);
    }

    public void paddingBottomTo(int px, int mode) {
        paddingTo(new String[]{"PaddingB"}, px, mode);
    }

    public void paddingLRTo(int px, int mode) {
        paddingTo(new String[]{"PaddingL", "PaddingR"}, px, mode);
    }

    /**
     * Makes a layout file the one in use and lays the open book out with its margins and padding
     * for a layout mode. index: the callers' second argument (always 0; its meaning is not known).
     */
    public void layoutTo(String file, int index, int mode) {
        read().changeLayout(file);
        if (mCore == null) return;
        android.util.DisplayMetrics dm = com.torbedor.iReader.app.APP.getAppContext().getResources().getDisplayMetrics();
        Config_Read_Layout l = Config_Read_Layout.load(file, mode);
        mCore.setConfigMargin(Math.round(l.margin_Left * dm.widthPixels), Math.round(l.margin_Top * dm.heightPixels),
                Math.round(l.margin_Right * dm.widthPixels), Math.round(l.margin_Bottom * dm.heightPixels));
        applyPadding(l);
    }

    public void layoutTo(String file, int index, boolean singlePage) {
        layoutTo(file, index, singlePage ? Config_Read_Layout.MODE_NORMAL_ONEPAGE : Config_Read_Layout.MODE_NORMAL_TWOPAGE);
    }

    /** Speed 1..100. */
    public void autoScrollSpeedTo(int speed) {
        int s = Math.max(1, Math.min(100, speed));
        read().changeAutoScrollSpeed(s);
        if (mCore != null) mCore.setConfigScrollSpeed(s);
    }

    public void autoScrollEffectTo(int mode) {
        read().changeAutoScrollMode(mode);
    }

    public void turnBookEffectTo(int mode) {
        read().changeBookEffectMode(mode);
    }

    public void readModeTo(Config_Read.ReadMode mode) {
        read().changeReadMode(mode);
    }

    /** Brightness 0..1 of day reading. */
    public void brightnessTo(float brightness) {
        read().changeBrightness(Math.max(0f, Math.min(1f, brightness)));
    }

    public void neightBrightnessTo(float brightness) {
        read().changeBrightnessForNight(Math.max(0f, Math.min(1f, brightness)));
    }

    public void enableAutoBrightness(boolean auto) {
        read().enableAutoBrightness(auto);
    }

    public void enableNeightAutoBrightness(boolean auto) {
        read().enableAutoBrightnessForNight(auto);
    }

    /** Applies the spacing style kept in the settings file styleFile. */
    public void styleTo(String styleFile) {
        Config_Read_Style style = Config_Read_Style.load(styleFile);
        read().changeStyle(styleFile);
        if (mCore != null) mCore.setConfigLineSpacePer(style.mLineSpace);
    }

    /** The font family; type is FontManager's TYPE_PRIMARY or TYPE_SECONDARY, where the family is looked up by name. */
    public void fontFamilyTo(String family, int type) {
        read().changeFontFamily(family);
    }

    public void screenDirectionTo(int direction) {
        read().changeScreenDirection(direction);
    }

    public void changeHVLayout(boolean vertical) {
        read().changeVLayout(vertical);
    }

    /** Chinese text in traditional (true) or simplified characters. */
    public void changeLauguage(boolean traditional) {
        read().changeLanguage(traditional);
    }

    /** The page settings as they stand now. */
    public RenderConfig getRenderConfig() {
        return read().buildRenderConfig();
    }
}
