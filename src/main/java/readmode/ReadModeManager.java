package readmode;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The reading mode the user chose: immersive hides the system bars while reading.
 */
public class ReadModeManager {
    private static final ReadModeManager INSTANCE = new ReadModeManager();

    public static ReadModeManager getInstance() {
        return INSTANCE;
    }

    public boolean isImmersive() {
        return ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive;
    }
}
