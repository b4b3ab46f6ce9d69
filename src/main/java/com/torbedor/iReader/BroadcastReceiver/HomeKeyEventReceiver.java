package com.torbedor.iReader.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import readstat.ReadStatistics;

/**
 * Hears ACTION_CLOSE_SYSTEM_DIALOGS. With the reason "homekey" or "recentapps" the user is
 * leaving the app: the time is kept and the reading statistics are written out.
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {
    public static final String SYSTEM_REASON = "reason";
    public static final String SYSTEM_HOME_KEY = "homekey";
    public static final String SYSTEM_RECENT_APPS = "recentapps";

    public static long lastLeaveTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra(SYSTEM_REASON);
        if (SYSTEM_HOME_KEY.equals(reason) || SYSTEM_RECENT_APPS.equals(reason)) {
            lastLeaveTime = System.currentTimeMillis();
            ReadStatistics.flush();
        }
    }
}
