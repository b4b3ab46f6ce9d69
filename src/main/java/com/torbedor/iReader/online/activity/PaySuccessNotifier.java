package com.torbedor.iReader.online.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** 支付成功：通知书城页面（PayReceiver）刷新 */
class PaySuccessNotifier {
	PaySuccessNotifier(Activity activity, Context context) {
		context.sendBroadcast(new Intent("com.torbedor.ireader.pay.ok").setPackage(context.getPackageName()));
	}
}
