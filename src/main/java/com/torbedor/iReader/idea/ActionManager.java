package com.torbedor.iReader.idea;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.torbedor.iReader.app.APP;

/**
 * In-process broadcasts: the app announces its own events (for example every activity start) to
 * receivers inside the same process, never to other apps.
 */
public class ActionManager {

    private ActionManager() {
    }

    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    public static void registerBroadcastReceiver(ActionObservable.ActionReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(APP.getAppContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterBroadcastReceiver(ActionObservable.ActionReceiver receiver) {
        LocalBroadcastManager.getInstance(APP.getAppContext()).unregisterReceiver(receiver);
    }
}
