package app.util;

import com.torbedor.iReader.app.Device;

/**
 * Whether the device has a network now.
 */
public class NetworkState {
    public static boolean isOffline() {
        return Device.getNetType() == -1;
    }

    public static boolean isNetworkAvailable() {
        return !isOffline();
    }

    public static boolean isNetworkUnavailable() {
        return isOffline();
    }
}
