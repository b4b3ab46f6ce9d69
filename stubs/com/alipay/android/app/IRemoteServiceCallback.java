// Stand-in for the Alipay secure-payment app's callback interface (the payment app cannot run here).
package com.alipay.android.app;

import android.os.Bundle;
import android.os.RemoteException;

public interface IRemoteServiceCallback {
	void startActivity(String packageName, String className, int iCallingPid, Bundle extras) throws RemoteException;

	abstract class Stub implements IRemoteServiceCallback {
	}
}
