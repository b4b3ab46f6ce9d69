package com.torbedor.iReader.online.config;

import android.os.Environment;

import java.io.File;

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

    /** 存储卡旁另有第二块存储（同级的 sdcard2） */
    public static boolean isDualStorage() {
        return new File(new File(getSdcardPath()).getParentFile(), "sdcard2").isDirectory();
    }

    public static boolean isNetworkAvailable() {
        return DeviceInfor.isNetworkAvailable(APP.getAppContext());
    }

    public static boolean isConnected(android.content.Context context) {
        return DeviceInfor.isNetworkAvailable(context);
    }

    /** 外部存储可读写 */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 外部存储的可用空间（MB） */
    public static long getAvailableSize() {
        android.os.StatFs fs = new android.os.StatFs(Environment.getExternalStorageDirectory().getPath());
        return fs.getAvailableBytes() >> 20;
    }
}
