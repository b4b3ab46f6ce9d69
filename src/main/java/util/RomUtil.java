package util;

import android.os.Build;

/**
 * Which system build the phone runs.
 */
public class RomUtil {

    /** Huawei's and Honor's system (EMUI). */
    public static boolean isEmui() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
