package readconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * One reading theme as saved under its name (the preferences file of that name, as the read
 * config's themes are kept).
 */
public class ReadThemeConfig {
    /** Page background colour (ARGB); opaque white when the theme saved none. */
    public int bgColor = 0xFFFFFFFF;
    /** Text colour, and the page picture used instead of the colour when useBitmap. */
    public int textColor = 0xFF000000;
    public boolean useBitmap;
    public String bitmapUrl;

    public static ReadThemeConfig getReadTheme(String name) {
        ReadThemeConfig theme = new ReadThemeConfig();
        if (name != null) {
            SharedPreferences prefs = APP.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            theme.bgColor = prefs.getInt("DayBgColor", theme.bgColor);
            theme.textColor = prefs.getInt("DayFontColor", theme.textColor);
            theme.useBitmap = prefs.getBoolean("DayUseBgImg", false);
            theme.bitmapUrl = prefs.getString("DayBgImgPath", null);
        }
        return theme;
    }
}
