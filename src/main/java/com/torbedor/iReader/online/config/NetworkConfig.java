package com.torbedor.iReader.online.config;

import android.os.Environment;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;

/**
 * 在线部分的存储与网络状态
 */
public final class NetworkConfig {
    /** 外部存储的根目录，以 "/" 结尾 */
    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public static boolean isNetworkAvailable() {
        return DeviceInfor.isNetworkAvailable(APP.getAppContext());
    }
}
