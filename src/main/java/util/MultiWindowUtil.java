package util;

import android.os.Build;

/**
 * Whether the system can show the app beside another one (split screen, from Android 7).
 */
public class MultiWindowUtil {

    public static boolean isMultiWindowEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
