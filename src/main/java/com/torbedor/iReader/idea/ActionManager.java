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

    private static final java.util.Map<ActionObservable.ActionReceiver, IntentFilter> RECEIVERS = new java.util.concurrent.ConcurrentHashMap<>();

    private ActionManager() {
    }

    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    public static void registerBroadcastReceiver(ActionObservable.ActionReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(APP.getAppContext()).registerReceiver(receiver, filter);
        RECEIVERS.put(receiver, filter);
    }

    public static void unregisterBroadcastReceiver(ActionObservable.ActionReceiver receiver) {
        LocalBroadcastManager.getInstance(APP.getAppContext()).unregisterReceiver(receiver);
        RECEIVERS.remove(receiver);
    }

    /**
     * Delivers on the main thread to the receivers whose filter has the action, highest priority
     * first, until one of them calls abortBroadcastImp.
     */
    public static void sendOrderedBroadcast(final Intent intent) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                java.util.List<java.util.Map.Entry<ActionObservable.ActionReceiver, IntentFilter>> to = new java.util.ArrayList<>();
                for (java.util.Map.Entry<ActionObservable.ActionReceiver, IntentFilter> e : RECEIVERS.entrySet()) {
                    if (e.getValue().hasAction(intent.getAction())) {
                        to.add(e);
                    }
                }
                java.util.Collections.sort(to, new java.util.Comparator<java.util.Map.Entry<ActionObservable.ActionReceiver, IntentFilter>>() {
                    @Override
                    public int compare(java.util.Map.Entry<ActionObservable.ActionReceiver, IntentFilter> a, java.util.Map.Entry<ActionObservable.ActionReceiver, IntentFilter> b) {
                        return b.getValue().getPriority() - a.getValue().getPriority();
                    }
                });
                for (java.util.Map.Entry<ActionObservable.ActionReceiver, IntentFilter> e : to) {
                    e.getKey().aborted = false;
                    e.getKey().onReceive(APP.getAppContext(), intent);
                    if (e.getKey().aborted) {
                        break;
                    }
                }
            }
        });
    }
}
