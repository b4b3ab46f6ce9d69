package com.torbedor.iReader.online.activity;

import android.os.Handler;
import android.os.Message;

/** 支付宝的返回：resultStatus={9000} 为支付成功，其他为未支付 */
class PayHandler extends Handler {
	private final AliPayActivity mActivity;

	PayHandler(AliPayActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		String ret = String.valueOf(msg.obj);
		mActivity.resultCode = ret.contains("resultStatus={9000}") ? 9000 : 404;
		AliPayActivity.handlePayResult(mActivity);
	}
}
