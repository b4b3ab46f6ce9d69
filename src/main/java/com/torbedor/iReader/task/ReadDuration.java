/*
 * Time spent reading in the current reading screen: counted while started, added to today's and
 * the total reading time when reported. On a crash the running count is reported at once.
 */
package com.torbedor.iReader.task;

import android.os.SystemClock;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.DATE;

public class ReadDuration implements IDuration {
	private static ReadDuration sCurrent;

	private long mStart;
	private long mCounted;

	public ReadDuration() {
		sCurrent = this;
	}

	@Override
	public void init() {
		mStart = 0;
		mCounted = 0;
	}

	@Override
	public synchronized void start() {
		if (mStart == 0) {
			mStart = SystemClock.elapsedRealtime();
		}
	}

	@Override
	public synchronized void pause() {
		if (mStart != 0) {
			mCounted += SystemClock.elapsedRealtime() - mStart;
			mStart = 0;
		}
	}

	/** Adds the counted time (ms) to today's and the total reading time and starts a new count. */
	@Override
	public synchronized void event(boolean isCrash) {
		pause();
		if (mCounted > 0) {
			SPHelper sp = SPHelper.getInstance();
			String today = "read_duration_" + DATE.currDate();
			sp.setLong(today, sp.getLong(today, 0) + mCounted);
			sp.setLong("read_duration_total", sp.getLong("read_duration_total", 0) + mCounted);
			if (isCrash) {
				sp.setBoolean("read_duration_crash", true);
			}
			mCounted = 0;
		}
	}

	/** The app crashes: the running reading screen's time is kept. */
	public static void eventOnCrach() {
		ReadDuration current = sCurrent;
		if (current != null) {
			current.event(true);
		}
	}
}
