// Stand-in for the old Alipay client helper (binds the secure-payment app, which cannot run here):
// it pays through the bound IAlixPay, whose stand-in answers unpaid; the answer goes to the handler
// as message 1.
package com.torbedor.iReader.online.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

public class AlipayClient {
	public boolean pay(final String orderInfo, final Handler handler, final Activity activity) {
		return activity.getApplicationContext().bindService(new Intent(IAlixPay.class.getName()), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				String ret;
				try {
					ret = IAlixPay.Stub.asInterface(service).Pay(orderInfo);
				} catch (Exception e) {
					ret = "";
				}
				activity.getApplicationContext().unbindService(this);
				handler.sendMessage(handler.obtainMessage(1, ret));
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
	}
}
