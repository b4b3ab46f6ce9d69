/*
 * The app's log calls over android.util.Log. Tagless calls log under "LOG"; time() logs the
 * milliseconds since the previous time() call, to follow the start-up steps.
 */
package com.torbedor.iReader.tools;

import android.os.SystemClock;
import android.util.Log;

public final class LOG {
	private static final String TAG = "LOG";
	private static long sLastTime;

	public static void D(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void E(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void E(String tag, String msg, Throwable e) {
		Log.e(tag, String.valueOf(msg), e);
	}

	/** Appends "tag params" as one line to log.txt in the app's files folder. */
	public static void log2File(String tag, java.util.Map<String, String> params) {
		android.content.Context c = com.torbedor.iReader.app.APP.getAppContext();
		if (c == null) {
			return;
		}
		try (java.io.FileWriter w = new java.io.FileWriter(new java.io.File(c.getFilesDir(), "log.txt"), true)) {
			w.write(tag + " " + params + "\n");
		} catch (java.io.IOException ex) {
			e(ex);
		}
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void e(String msg, Throwable e) {
		Log.e(TAG, String.valueOf(msg), e);
	}

	public static void V(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void I(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void W(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static synchronized void time(String step) {
		long now = SystemClock.elapsedRealtime();
		Log.d("LOG_TIME", step + " +" + (sLastTime == 0 ? 0 : now - sLastTime) + "ms");
		sLastTime = now;
	}
}
