/*
 * Background service that owns an ad task manager: onCreate builds it, initializes it and triggers
 * it once. Later start commands either trigger it again or change one named task's interval.
 * Binding is not supported, and START_NOT_STICKY means the system does not recreate it after it is
 * killed.
 */
package com.torbedor.iReader.ad;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import adtask.AdTaskManager;

public class AdService extends Service {
	public AdTaskManager taskManager;

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		taskManager = new AdTaskManager();
		taskManager.init(getApplicationContext());
		taskManager.trigger(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without an action, is handled the same as an explicit trigger
		// request.
		if (intent == null || intent.getAction() == null) {
			if (taskManager != null) {
				taskManager.trigger(getApplicationContext());
			}
		} else {
			String action = intent.getAction();
			if (action != null && action.equals("action_updatetasktime")) {
				if (taskManager != null) {
					String name = intent.getStringExtra("name");
					int interval = intent.getIntExtra("interval", 2880);
					taskManager.updateTaskTime(getApplicationContext(), name, interval);
				}
			} else if (action != null && action.equals("action_tasktrigger")) {
				if (taskManager != null) {
					taskManager.trigger(getApplicationContext());
				}
			}
		}
		return START_NOT_STICKY;
	}
}
