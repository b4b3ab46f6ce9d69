/*
 * Key/value store for short-lived state (tips shown, dialogs dismissed, per-day counters), in a
 * SharedPreferences file of its own beside the main one.
 */
package com.torbedor.iReader.DB;

public class SPHelperTemp extends SPHelper {
	private static volatile SPHelperTemp sInstance;

	private SPHelperTemp() {
		super(PREFS_NAME + ".temp");
	}

	public static SPHelperTemp getInstance() {
		if (sInstance == null) {
			synchronized (SPHelperTemp.class) {
				if (sInstance == null) {
					sInstance = new SPHelperTemp();
				}
			}
		}
		return sInstance;
	}
}
