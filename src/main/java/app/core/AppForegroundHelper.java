package app.core;

import android.content.Context;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;

/**
 * 应用回到前台：补注册运行时广播，并刷新后台期间可能错过的网络状态
 */
public final class AppForegroundHelper {

    public static void onAppForeground(Context context) {
        APP.registerBroadcastReceiversIfAboveAndroidN(context);
        Device.getNetType();
    }
}
