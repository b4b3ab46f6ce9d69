// Stand-in for the old Alipay client's install check: the secure-payment app is there when a
// service answers its interface name (never here).
package com.torbedor.iReader.online.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;

public class PayChecker {
	private final Activity mActivity;

	public PayChecker(Activity activity, Handler handler) {
		mActivity = activity;
	}

	public boolean isAvailable() {
		return !mActivity.getPackageManager().queryIntentServices(new Intent(IAlixPay.class.getName()), 0).isEmpty();
	}
}
