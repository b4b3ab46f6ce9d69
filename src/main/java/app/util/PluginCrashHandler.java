package app.util;

import android.content.Context;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Counts crashes that happen while plugins are loaded; after three in a row the downloaded
 * plugins are left out at the next start (the asset versions are used).
 */
public class PluginCrashHandler {
    public static final String KEY_CRASH_COUNT = "plugin_crash_count";

    public static void onCrash(Context context) {
        int count = SPHelper.getInstance().getInt(KEY_CRASH_COUNT, 0) + 1;
        SPHelper.getInstance().setInt(KEY_CRASH_COUNT, count);
        if (count >= 3) {
            SPHelper.getInstance().setBoolean("plugin_use_asset_only", true);
        }
    }
}
