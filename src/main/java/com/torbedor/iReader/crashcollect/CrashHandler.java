/*
 * Writes every uncaught exception, and the errors the app reports itself (throwCustomCrash), to
 * the crash log in the app's cache folder, then lets the previous handler end the process.
 */
package com.torbedor.iReader.crashcollect;

import android.content.Context;
import android.util.Log;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler sInstance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mPrevious;
	private boolean mInited;

	public static CrashHandler getInstance() {
		return sInstance;
	}

	/** Installs the handler; debug also prints each crash to the log. */
	public synchronized void init(Context context, boolean debug) {
		if (mInited) {
			return;
		}
		mInited = true;
		mPrevious = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private static void write(String kind, Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		Log.e("CrashHandler", kind, e);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(PATH.getCacheDirInternal() + "crash.log", true);
			out.write((System.currentTimeMillis() + " " + kind + " " + analytics.CrashRecorder.getInstance().describe() + "\n" + sw + "\n").getBytes("UTF-8"));
		} catch (Throwable t) {
			Log.e("CrashHandler", "write failed", t);
		} finally {
			FILE.close(out);
		}
	}

	/** An error the app caught but wants kept like a crash. */
	public static void throwCustomCrash(Throwable e) {
		if (e != null) {
			write("custom", e);
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		write("crash in " + t.getName(), e);
		if (mPrevious != null) {
			mPrevious.uncaughtException(t, e);
		}
	}
}
