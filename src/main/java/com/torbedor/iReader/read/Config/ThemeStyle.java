package com.torbedor.iReader.read.Config;

import android.text.TextUtils;

/**
 * The look of a reading theme, read from its settings file (Config_Read_Theme): its name, text
 * colour and page background (a colour or an image).
 */
public class ThemeStyle {
    public String name;
    public int textColor;
    public int bgColor;
    public boolean useImage;
    public String bgImageUrl;

    /** The theme kept under key, or null without a key. */
    public static ThemeStyle fromKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Config_Read_Theme theme = Config_Read_Theme.load(key);
        ThemeStyle style = new ThemeStyle();
        style.name = theme.mThemeName;
        style.textColor = theme.fontColor;
        style.bgColor = theme.bgColor;
        style.useImage = theme.usBgImg;
        style.bgImageUrl = theme.bgImgPath;
        return style;
    }
}
