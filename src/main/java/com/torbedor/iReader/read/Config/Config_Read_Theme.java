/*
 * Holds one reading theme's colours, background-image choice and fonts for the page and the info
 * area. load reads it from a named SharedPreferences file, and save writes it to a stream through
 * Util.saveSetting. Every key carries a Day prefix, and load and save must use identical key
 * strings for a saved theme to be read back.
 */
package com.torbedor.iReader.read.Config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import java.io.IOException;
import java.io.OutputStream;

public class Config_Read_Theme {
    
    private Config_Read_Theme() {
    }
    
    public String mThemeName;
    public String mThemeThumb;
    public int fontColor;
    public int bgColor;
    public boolean usBgImg;
    public String bgImgPath;
    public int mThemeType;
    public String fontFamily;
    
    public int info_fontColor;
    public int info_bgColor;
    public String info_fontFamily;
    public String bgMp3;
    
    /**
     * Colour defaults are ARGB ints: text is opaque black, the page opaque white, and the info
     * background 0, which is fully transparent. The background image is off, and its path, the
     * thumbnail and both font families default to null.
     */
    public static final Config_Read_Theme load(final String iniName) {
        final Config_Read_Theme ret = new Config_Read_Theme();
        // load
        final Context context = APP.getAppContext();
        SharedPreferences pref = context.getSharedPreferences(iniName, Context.MODE_PRIVATE);
        String string_default = "@string/custom";
        String string_value = pref.getString("DayThemeName", string_default);
        ret.mThemeName = APP.getString(string_value, string_value);
        ret.mThemeThumb = pref.getString("DayThumb", null);
        ret.fontColor = pref.getInt("DayFontColor", 0xFF000000);
        ret.bgColor = pref.getInt("DayBgColor", 0xFFFFFFFF);
        ret.usBgImg = pref.getBoolean("DayUseBgImg", false);
        ret.bgImgPath = pref.getString("DayBgImgPath", null);
        ret.fontFamily = pref.getString("DayFontFamily", null);
        ret.info_fontColor = pref.getInt("DayInfoFontColor", 0xFF000000);
        ret.info_bgColor = pref.getInt("DayInfoBgColor", 0);
        ret.info_fontFamily = pref.getString("DayInfoFontFamily", null);
        return ret;
    }
    
    /**
     * Writes the ten Day-prefixed keys that load reads, so a save followed by a load restores
     * every field load sets. An IOException partway through leaves the later keys unwritten.
     */
    public void save(final OutputStream os) throws IOException {
        Util.saveSetting(os, "DayThemeName", mThemeName);
        Util.saveSetting(os, "DayThumb", mThemeThumb);
        Util.saveSetting(os, "DayFontColor", fontColor);
        Util.saveSetting(os, "DayBgColor", bgColor);
        Util.saveSetting(os, "DayUseBgImg", usBgImg);
        Util.saveSetting(os, "DayBgImgPath", bgImgPath);
        Util.saveSetting(os, "DayFontFamily", fontFamily);
        Util.saveSetting(os, "DayInfoFontColor", info_fontColor);
        Util.saveSetting(os, "DayInfoBgColor", info_bgColor);
        Util.saveSetting(os, "DayInfoFontFamily", info_fontFamily);
    }
    
}
