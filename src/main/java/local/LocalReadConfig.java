package local;

import config.ConfigCenter;

/** Reading settings of books from the device. */
public class LocalReadConfig {
    /** The local-reading guide is offered as the other reader guides are: not in simple mode. */
    public static boolean isGuideEnabled() {
        return !ConfigCenter.getInstance().isSimpleMode();
    }
}
