/*
 * Date helpers: formatted dates, day boundaries and the day number used to run a task once a day.
 */
package com.torbedor.iReader.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DATE {
	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** Today as yyyy-MM-dd. */
	public static String getDateYMD() {
		return format("yyyy-MM-dd", new Date());
	}

	/** The hour of now, 0-23, without a leading zero. */
	public static String getDateH() {
		return format("H", new Date());
	}

	/** Compares two yyyy-MM-dd dates: below, at or above 0 as a is before, on or after b. */
	public static int compareYMD(String a, String b) {
		return a.compareTo(b);
	}

	public static String getDateYMDHM(long millis) {
		return format("yyyy-MM-dd HH:mm", new Date(millis));
	}

	public static String getDateYMDHMS(Date date) {
		return format("yyyy-MM-dd HH:mm:ss", date);
	}

	/** Today as the number yyyyMMdd, e.g. 20240131. */
	public static int currDate() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/** Now, in seconds since 1970 (as the server states start and end times). */
	public static long currDateLong() {
		return System.currentTimeMillis() / 1000;
	}

	/** The current time in milliseconds, never before the last value it returned. */
	private static long sLastStamp;
	/** Server clock minus this device's clock, from the last server time seen. */
	private static long sServerOffset;

	public static synchronized void setServerTime(long serverMillis) {
		sServerOffset = serverMillis - System.currentTimeMillis();
	}

	public static synchronized long getFixedTimeStamp() {
		long now = System.currentTimeMillis() + sServerOffset;
		if (now < sLastStamp) {
			now = sLastStamp;
		}
		sLastStamp = now;
		return now;
	}

	/** Midnight (local time) of the day that holds millis. */
	public static long getDayBegin(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static boolean isSameDayOfMillis(long a, long b) {
		return getDayBegin(a) == getDayBegin(b);
	}
}
