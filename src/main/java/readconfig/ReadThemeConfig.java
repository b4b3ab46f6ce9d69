package readconfig;

import android.content.Context;

import com.torbedor.iReader.app.APP;

/**
 * One reading theme as saved under its name (the preferences file of that name, as the read
 * config's themes are kept).
 */
public class ReadThemeConfig {
    /** Page background colour (ARGB); opaque white when the theme saved none. */
    public int bgColor = 0xFFFFFFFF;

    public static ReadThemeConfig getReadTheme(String name) {
        ReadThemeConfig theme = new ReadThemeConfig();
        if (name != null) {
            theme.bgColor = APP.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE)
                    .getInt("DayBgColor", theme.bgColor);
        }
        return theme;
    }
}
