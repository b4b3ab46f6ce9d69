package util;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The reading screen's system bars as the reading settings ask for them.
 */
public class ScreenUtil {

    /** True when the reading settings hide the status bar while reading. */
    public static boolean isStatusBarHidden() {
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }
}
