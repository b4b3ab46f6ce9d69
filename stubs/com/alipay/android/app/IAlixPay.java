// Stand-in for the Alipay secure-payment app's remote interface (the payment app cannot run here):
// a bound service answers every payment unpaid, with the "cancelled by the user" status.
package com.alipay.android.app;

import android.os.IBinder;
import android.os.RemoteException;

public interface IAlixPay {
	String Pay(String orderInfo) throws RemoteException;

	void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

	void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

	abstract class Stub {
		public static IAlixPay asInterface(IBinder binder) {
			return new IAlixPay() {
				private IRemoteServiceCallback mCallback;

				public String Pay(String orderInfo) {
					return "resultStatus={6001};memo={};result={" + orderInfo + "}";
				}

				public void registerCallback(IRemoteServiceCallback callback) {
					mCallback = callback;
				}

				public void unregisterCallback(IRemoteServiceCallback callback) {
					if (mCallback == callback) {
						mCallback = null;
					}
				}
			};
		}
	}
}
