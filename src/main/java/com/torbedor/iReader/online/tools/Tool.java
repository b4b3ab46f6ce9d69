package com.torbedor.iReader.online.tools;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.torbedor.iReader.online.activity.Cfg;
import com.torbedor.iReader.online.activity.MainApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

/** 书城页面用的小工具：日志、文件读写、地址编号、设备参数 */
public class Tool {
	private static int seq;

	public static void print(String msg) {
		Log.d("online", msg);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** 地址的编号（做缓存文件名、收藏键） */
	public static String urlToNum(String url) {
		return Integer.toHexString(url.hashCode());
	}

	/** 本次运行内递增的序号 */
	public static synchronized String getStrSeq() {
		return System.currentTimeMillis() + "_" + (++seq);
	}

	public static boolean writeToFile(String path, byte[] data) {
		try {
			File f = new File(path);
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			print("write " + path + ": " + e);
			return false;
		}
	}

	/** 文件不在或读不出时为 null */
	public static byte[] readFileByByte(String path) {
		try {
			File f = new File(path);
			byte[] data = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			try {
				int n = 0;
				for (int r; n < data.length && (r = in.read(data, n, data.length - n)) > 0;) n += r;
			} finally {
				in.close();
			}
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	/** 用户唯一号：有 IMEI 时用它，否则随机生成 */
	public static String p1() {
		return MainApp.imei != null ? MainApp.imei : UUID.randomUUID().toString().replace("-", "");
	}

	/** 运营商：0 移动，1 联通，3 电信，2 无 SIM 卡 */
	public static int p9() {
		if (MainApp.imsi == null) return 2;
		return MainApp.mnc == 1 || MainApp.mnc == 3 ? MainApp.mnc : 0;
	}

	public static void setDeviceParam() {
		Cfg.p9 = p9();
		if (Cfg.p1 == null) Cfg.p1 = p1();
	}
}
