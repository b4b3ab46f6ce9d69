package com.vellelor.iReader.data;

import android.content.Context;
import android.os.Build;

import com.torbedor.iReader.app.Device;

/** 在线网页共用的状态：每个网页地址都带上的设备参数 */
public final class AppState {
	/** 对话框按钮次序是否与系统的相反（设置 ReverseButtonOrder，默认 4.0 以前的系统为是） */
	private static boolean sReverseButtonOrder = Build.VERSION.SDK_INT < 14;
	private static Context sContext;
	/** 程序的版本号（init 时取得） */
	public static int buildNumber;

	/** 记下应用上下文与版本号，load 用它读设置 */
	public static void init(final Context context) {
		sContext = context.getApplicationContext();
		try {
			buildNumber = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionCode;
		} catch (final android.content.pm.PackageManager.NameNotFoundException e) {
			buildNumber = 0;
		}
	}

	public static void load() {
		refresh(sContext);
	}

	/** 重新读出设置 */
	public static void refresh(final Context context) {
		final UserData ud = UserData.getInstance();
		ud.initSettings(context, false);
		sReverseButtonOrder = ud.getBooleanSetting("ReverseButtonOrder", Build.VERSION.SDK_INT < 14);
	}

	public static boolean isReverseButtonOrder() {
		return sReverseButtonOrder;
	}

	/** 对话框确定/取消按钮是否对调 */
	public static boolean isButtonOrderSwapped() {
		return sReverseButtonOrder;
	}

	/** 登录提示中“登录”是否放在确定（第一个）按钮上：按钮次序不反时是 */
	public static boolean isLoginFirst() {
		return !sReverseButtonOrder;
	}

	/** 设备与版本参数（不含用户） */
	public static String getBaseParams() {
		final String p = Device.getUrlParam();
		return p == null ? "" : p;
	}

	/** 给网页地址带上设备参数；javascript: 调用与已带参数的地址原样返回 */
	public static String encodeUrl(final String url) {
		final String params = getBaseParams();
		if (url == null || url.startsWith("javascript:") || params.length() == 0 || url.contains(params)) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&") + params;
	}
}
