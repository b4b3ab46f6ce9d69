/*
 * Behaviour events (clicks, views, named events, launches, exits): each is one JSON line with its
 * time and the user, appended to the event log in the app's cache folder, from which the log is
 * uploaded. Writes run in order on one background thread.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.content.Context;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BEvent {
	private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();
	private static volatile String sLogPath;

	/** Where the events go; called once the app's folders can be made. */
	public static void init(Context context) {
		if (sLogPath == null) {
			sLogPath = PATH.getCacheDirInternal() + "behavior.log";
		}
	}

	public static String getLogPath() {
		return sLogPath;
	}

	private static void record(final String type, final String name, final Map<String, ?> values) {
		final JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			if (name != null) {
				json.put("name", name);
			}
			json.put("time", System.currentTimeMillis());
			json.put("usr", Account.getInstance().getUserNameLazy());
			if (values != null) {
				for (Map.Entry<String, ?> e : values.entrySet()) {
					json.put(e.getKey(), String.valueOf(e.getValue()));
				}
			}
		} catch (Exception e) {
			LOG.e(e);
			return;
		}
		final String path = sLogPath;
		if (path == null) {
			LOG.D("BEvent", json.toString());
			return;
		}
		WRITER.execute(new Runnable() {
			@Override
			public void run() {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(path, true);
					out.write((json.toString() + "\n").getBytes("UTF-8"));
				} catch (Exception e) {
					LOG.e(e);
				} finally {
					com.torbedor.iReader.tools.FILE.close(out);
				}
			}
		});
	}

	private static final java.util.Map<com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig, analyticsevent.EventUploader> QUEUES = new java.util.concurrent.ConcurrentHashMap<>();
	private static final java.util.concurrent.ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor();

	public static Context getAppContext() {
		return com.torbedor.iReader.app.APP.getAppContext();
	}

	/** A queue of its own for the events of config, kept and uploaded by uploader. */
	public static void addEventQueue(com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig config, analyticsevent.EventUploader uploader) {
		QUEUES.put(config, uploader);
	}

	/** An event goes to its queue's log, a ready body is uploaded; both in the background. */
	public static void post(final analyticsevent.EventMessage message) {
		final analyticsevent.EventUploader uploader = QUEUES.get(message.config);
		if (uploader == null) {
			LOG.D("BEvent", "no queue for " + message.config);
			return;
		}
		WRITER.execute(new Runnable() {
			@Override
			public void run() {
				if (message.event != null) {
					uploader.addEvent(message.event);
				} else {
					uploader.upload(message.body);
				}
			}
		});
	}

	/** Uploads config's queue after delaySeconds, trying up to times times. */
	public static void trigUploadTimer(int delaySeconds, final int times, com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig config) {
		final analyticsevent.EventUploader uploader = QUEUES.get(config);
		if (uploader == null) {
			return;
		}
		TIMER.schedule(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < times; i++) {
					if (uploader.uploadLog()) {
						return;
					}
				}
			}
		}, delaySeconds, java.util.concurrent.TimeUnit.SECONDS);
	}

	public static void event(String name) {
		record("event", name, null);
	}

	public static void event(String name, int value) {
		record("event", name, java.util.Collections.singletonMap("value", value));
	}

	public static void event(String name, String params) {
		record("event", name, java.util.Collections.singletonMap("params", params));
	}

	public static void event(String name, Map<String, String> values) {
		record("event", name, values);
	}

	/**
	 * The reader was left: the book, the chapter and how far into the book, with the open's
	 * source from its arguments (may be null).
	 */
	public static void postLeaveReadPage(android.os.Bundle args, com.torbedor.iReader.read.Book.BookItem book,
			String chapterName, int chapterId, float percent) {
		Map<String, String> values = new java.util.HashMap<>();
		values.put("book_id", book == null ? "" : String.valueOf(book.mBookID));
		values.put("book_name", book == null ? "" : String.valueOf(book.mName));
		values.put("chapter_name", String.valueOf(chapterName));
		values.put("chapter_id", String.valueOf(chapterId));
		values.put("percent", String.valueOf(percent));
		values.put("source", args == null ? "" : String.valueOf(args.getString("source", "")));
		event("leave_read_page", values);
	}

	/** A click; realtime events are written at once, tag (may be null) names the caller. */
	public static void clickEvent(Map<String, String> values, boolean realtime, Object tag) {
		record(realtime ? "click_rt" : "click", tag == null ? null : String.valueOf(tag), values);
	}

	public static void showEvent(Map<String, String> values, boolean realtime, Object tag) {
		record(realtime ? "show_rt" : "show", tag == null ? null : String.valueOf(tag), values);
	}

	/** A cold launch that came from source (push, table ...) with its message id. */
	public static void repostColdLaunch(String source, String msgId) {
		java.util.HashMap<String, String> values = new java.util.HashMap<String, String>();
		values.put("source", source);
		values.put("msg_id", msgId == null ? "" : msgId);
		record("launch", "cold", values);
	}

	/** The app ends; reason 0 is the user leaving, others a crash. */
	public static void onApplicationBackgroud() {
		event("app_background");
	}

	public static void exit(int reason) {
		record("exit", null, java.util.Collections.singletonMap("reason", reason));
	}
}
