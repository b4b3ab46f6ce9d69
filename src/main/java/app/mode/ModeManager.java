package app.mode;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;

/**
 * The youth (minor) mode: while enabled, games and live content stay closed. getAppId names the
 * app to the servers.
 */
public class ModeManager {
    public static final String SP_KEY = "youth_mode_enabled";
    private static volatile ModeManager instance;

    public volatile boolean enabled;

    private ModeManager() {
        enabled = SPHelper.getInstance().getBoolean(SP_KEY, false);
    }

    public static ModeManager getInstance() {
        if (instance == null) {
            synchronized (ModeManager.class) {
                if (instance == null) {
                    instance = new ModeManager();
                }
            }
        }
        return instance;
    }

    public String getAppId() {
        return APP.getPackageName();
    }
}
