package com.torbedor.iReader.share;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ShareUtility {
	/** The device is on a network. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
