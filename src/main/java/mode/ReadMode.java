package mode;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

/** The reading mode in use: 1 page by page, 2 scrolling. */
public class ReadMode {
    public static int getMode() {
        return ConfigMgr.getInstance().getReadConfig().mReadMode == Config_Read.ReadMode.Scroll ? 2 : 1;
    }
}
