package app.config;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * Sizes of the danmu lane: every danmu line is drawn in a row of itemHeight pixels (28 dp).
 */
public class DanmuConfig {
    public static int itemHeight = Util.dipToPixel(APP.getAppContext(), 28);
}
