/*
 * Handles two schedule broadcasts for the ad manager. The update action asks it to refresh its
 * schedule; the updated action reloads the stored schedule and starts its downloads. Empty or
 * other actions are ignored.
 */
package com.torbedor.iReader.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.tools.LOG;

import app.ad.AdManager;

public class DaemonReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		LOG.D("schedule2", "DaemonReceiver receiver action: " + action);
		if (TextUtils.isEmpty(action)) {
			return;
		}

		if ("com.torbedor.ad.schedule.update".equals(action)) {
			LOG.E("LOG", "Receiver update adSchedule broadcast");
			// Any Throwable from the manager is logged and swallowed, so a failure here does not
			// escape onReceive.
			try {
				AdManager.getInstance().updateSchedule(context);
			} catch (Throwable e) {
				LOG.E("log", e.getMessage());
			}
		} else if ("com.torbedor.ad.schedule.updated".equals(action)) {
			LOG.E("LOG", "AdSchedule is updated");
			try {
				AdManager.getInstance().loadSchedule(context);
				AdManager.getInstance().startDownloads(context);
			} catch (Throwable e) {
				LOG.E("log", e.getMessage());
			}
		}
	}
}
