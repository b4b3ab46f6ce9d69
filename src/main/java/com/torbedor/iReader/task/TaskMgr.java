/*
 * The user's reward tasks: features used (as task ids) wait here and are reported to the task
 * server with the user's reading, which then credits the tasks.
 */
package com.torbedor.iReader.task;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

public class TaskMgr {
	private static final String KEY_PENDING = "task_pending_features";
	private static final TaskMgr sInstance = new TaskMgr();

	public static TaskMgr getInstance() {
		return sInstance;
	}

	/** The feature task id is done; it is sent with the next upload. */
	public synchronized void addFeatureTask(int taskId) {
		String pending = SPHelper.getInstance().getString(KEY_PENDING, "");
		for (String id : pending.split(",")) {
			if (id.equals(String.valueOf(taskId))) {
				return;
			}
		}
		SPHelper.getInstance().setString(KEY_PENDING, TextUtils.isEmpty(pending) ? String.valueOf(taskId) : pending + "," + taskId);
	}

	/** Sends the done feature tasks and today's reading time; the sent tasks are cleared on success. */
	public synchronized void uploadTasks() {
		final String pending = SPHelper.getInstance().getString(KEY_PENDING, "");
		Map<String, String> params = new HashMap<>();
		params.put("usr", Account.getInstance().getUserName());
		params.put("tasks", pending);
		params.put("readTime", String.valueOf(SPHelper.getInstance().getLong("read_duration_" + com.torbedor.iReader.tools.DATE.currDate(), 0)));
		HttpRequest request = new HttpRequest();
		request.setOnHttpEventListener(new HttpEventListener() {
			@Override
			public void onHttpEvent(HttpEvent event, int what, Object result) {
				if (what == HttpEvent.EVENT_STRING) {
					try {
						if (new JSONObject((String) result).optInt("code", -1) != 0) {
							return;
						}
					} catch (JSONException e) {
						return;
					}
					synchronized (TaskMgr.this) {
						String now = SPHelper.getInstance().getString(KEY_PENDING, "");
						SPHelper.getInstance().setString(KEY_PENDING, now.startsWith(pending) ? now.substring(pending.length()).replaceFirst("^,", "") : now);
					}
				}
			}
		});
		request.post(URL.appendURLParam(URL.URL_BASE_PHP + "/task/upload"), params);
	}
}
