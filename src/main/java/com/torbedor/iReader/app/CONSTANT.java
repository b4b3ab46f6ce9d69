/*
 * Keys and constants shared across the app.
 */
package com.torbedor.iReader.app;

public final class CONSTANT {
	/** Preference key: how often the app has been started (1 first run, 2 later runs). */
	public static final String IREADER_RUN_TIMES = "ireader_run_times";
}
