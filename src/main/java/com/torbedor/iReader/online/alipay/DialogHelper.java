package com.torbedor.iReader.online.alipay;

import android.app.Activity;
import android.app.ProgressDialog;

public class DialogHelper {
	/** 显示一个不可取消的进度框 */
	public static ProgressDialog showProgress(Activity activity, String message) {
		return ProgressDialog.show(activity, null, message, true, false);
	}
}
