package com.torbedor.iReader.theme.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

/**
 * Gives the themed colours, pictures and flags of the skin in use. The chosen skin's name is
 * stored; the default skin takes its values from the app's own resources.
 */
public class ThemeManager {

    public static final String DEFAULT_THEME = "theme_default";
    private static final String PREFS = "theme";
    private static final String KEY_THEME = "current_theme";

    private static volatile ThemeManager sInstance;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (sInstance == null) {
            synchronized (ThemeManager.class) {
                if (sInstance == null) {
                    sInstance = new ThemeManager();
                }
            }
        }
        return sInstance;
    }

    public static boolean isDefaultSkin() {
        return getInstance().isDefaultTheme();
    }

    /**
     * The name of the skin in use.
     */
    public String getThemeName() {
        SharedPreferences prefs = APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String name = prefs.getString(KEY_THEME, DEFAULT_THEME);
        return TextUtils.isEmpty(name) ? DEFAULT_THEME : name;
    }

    public boolean isDefaultTheme() {
        return DEFAULT_THEME.equals(getThemeName());
    }

    private Resources getResources() {
        return APP.getAppContext().getResources();
    }

    public int getColor(int id) {
        return getResources().getColor(id);
    }

    public Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    /** The skin's picture of id, or null (no id, or no picture under it). */
    public Bitmap getBitmap(int id) {
        return id == 0 ? null : BitmapFactory.decodeResource(getResources(), id);
    }

    public boolean getBoolean(int id) {
        return getResources().getBoolean(id);
    }

    public android.content.res.ColorStateList getColorStateList(int id) {
        return getResources().getColorStateList(id);
    }

    public int getDimensionPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }
}
