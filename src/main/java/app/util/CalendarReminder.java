/*
 * Manages one reminder event in the device calendar through the Calendar content provider, under a
 * local calendar tied to a fixed account name and type. addCalendarEvent first tries to update an
 * event with the same title in that calendar. Only if no row was updated does it find or create
 * the calendar (getOrCreateCalendarId, queryCalendarId, createLocalCalendar), insert the event,
 * and then attach an alert reminder to it. On success it stores the title and a true flag in
 * SPHelperTemp. hasReminder reads those values back without querying the provider, and
 * deleteCalendarEvent clears them after a successful delete.
 */
package app.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import com.apm.applog.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarReminder {
	/**
	 * Provider URIs are kept as strings, and each use parses them again with Uri.parse.
	 */
	public static String calendarsUri = "content://com.android.calendar/calendars";
	public static String eventsUri = "content://com.android.calendar/events";
	public static String remindersUri = "content://com.android.calendar/reminders";
	// 日历账户
	public static String calendarName = "ireader_calendar";

	public static String accountName = "ireader";
	public static String accountType = "com.android.ireader";
	/**
	 * Evaluated once, when the class loads; if the app context is not available yet, the literal
	 * fallback becomes the calendar's display name.
	 */
	public static String displayName = PluginRely.getAppContext() != null ? PluginRely.getAppContext().getResources().getString(R.string.app_name)
			: "Example Books";

	/**
	 * Inserts a calendar row owned by the fixed account. The URI carries CALLER_IS_SYNCADAPTER
	 * plus the account name and type, because the provider accepts calendar inserts only from a
	 * sync adapter. Returns the new row id parsed from the result URI, or -1 when insert returns
	 * null.
	 */
	public static long createLocalCalendar(Context context) {
		TimeZone timeZone = TimeZone.getDefault();
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.NAME, calendarName);
		values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
		values.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
		values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
		values.put(CalendarContract.Calendars.VISIBLE, 1);
		values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
		values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
		values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
		values.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
		values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

		Uri calendarUri = Uri.parse(calendarsUri);
		Uri _uri = calendarUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();
		Uri result = context.getContentResolver().insert(_uri, values);
		return result == null ? -1 : ContentUris.parseId(result);
	}

	/**
	 * reminderMillis is the start in epoch milliseconds, duration is in minutes, rule is the FREQ
	 * value, minutes is how long before the start the alert fires, and count 0 means no COUNT
	 * limit.
	 */
	public static void addCalendarEvent(Context context, String title, String description, long reminderMillis, String rule, int duration,
			int minutes, int count) {
		if (context == null) {
			return;
		}

		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(reminderMillis);
		long start = mCalendar.getTime().getTime();
		// Example: duration 30 gives 30 * 60 * 1000 = 1,800,000 ms, so the end is half an hour
		// after the start.
		long end = start + duration * 60 * 1000;
		mCalendar.setTimeInMillis(end);
		end = mCalendar.getTime().getTime();

		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.DESCRIPTION, description);
		values.put(CalendarContract.Events.DTSTART, start);
		values.put(CalendarContract.Events.DTEND, end);
		// Example: rule "DAILY" with count 7 gives "FREQ=DAILY;COUNT=7"; with count 0 it gives
		// "FREQ=DAILY", which repeats without end.
		values.put(CalendarContract.Events.RRULE, "FREQ=" + rule + (count != 0 ? ";COUNT=" + count : ""));
		values.put(CalendarContract.Events.HAS_ALARM, 1);
		// The event time zone is a fixed ID regardless of the device zone, while
		// createLocalCalendar uses the default zone.
		values.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");

		Uri eventUri = Uri.parse(eventsUri);
		// Matches by title within the calendar that queryCalendarId finds. If no calendar exists,
		// the id is -1, nothing matches, update returns 0, and the insert path runs. The update
		// path leaves existing reminder rows, and their minutes, unchanged.
		String where = CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.CALENDAR_ID + " = ?";
		String[] selectionArgs = new String[] { title, String.valueOf(queryCalendarId(context)) };
		int result = context.getContentResolver().update(eventUri, values, where, selectionArgs);
		LOG.D("jdoe", "addCalendarEvent result:" + result);
		if (result == 0) {
			long calId = getOrCreateCalendarId(context);
			LOG.D("jdoe", "addCalendarEvent calId:" + calId);
			if (calId < 0) {
				return;
			} else {
				// CALENDAR_ID is added only for the insert, so the update above never moves an
				// event to another calendar.
				values.put(CalendarContract.Events.CALENDAR_ID, calId);
				Uri newEvent = context.getContentResolver().insert(Uri.parse(eventsUri), values);
				if (newEvent == null) {
					return;
				} else {
					ContentValues reminderValues = new ContentValues();
					// The reminder is linked to the event through the id parsed from the URI that
					// the event insert returned.
					reminderValues.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
					reminderValues.put(CalendarContract.Reminders.MINUTES, minutes);
					reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
					Uri newReminder = context.getContentResolver().insert(Uri.parse(remindersUri), reminderValues);
					if (newReminder == null) {
						return;
					} else {
						// Recorded only after both the event and the reminder inserts return a
						// URI. If the reminder insert returns null, the event row stays but
						// nothing is recorded.
						SPHelperTemp.getInstance().setString("REMINDER_TITLE", title);
						SPHelperTemp.getInstance().setBoolean("REMINDER_PERMISSION", true);
					}
				}
			}
		} else {
			// Any positive update count is treated as success, even when several events share the
			// title.
			SPHelperTemp.getInstance().setString("REMINDER_TITLE", title);
			SPHelperTemp.getInstance().setBoolean("REMINDER_PERMISSION", true);
		}
	}

	/**
	 * Returns the existing calendar id when queryCalendarId finds one (any value >= 0); otherwise
	 * creates a calendar and returns its id, or -1 if creation failed.
	 */
	public static long getOrCreateCalendarId(Context context) {
		int id = queryCalendarId(context);
		if (id >= 0) {
			return id;
		} else {
			long created = createLocalCalendar(context);
			return created < 0 ? -1 : created;
		}
	}

	/**
	 * Returns the _ID of the first calendar row matching the fixed account name and type. Returns
	 * -1 when the query throws, returns null, or finds no rows. On the success path the finally
	 * block closes the cursor.
	 */
	public static int queryCalendarId(Context context) {
		Cursor userCursor = null;
		try {
			userCursor = context.getContentResolver().query(Uri.parse(calendarsUri), null,
					CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
					new String[] { accountName, accountType }, null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (userCursor == null) {
			if (userCursor != null) {
				userCursor.close();
			}
			return -1;
		} else {
			try {
				int count = userCursor.getCount();
				if (count > 0) {
					userCursor.moveToFirst();
					return userCursor.getInt(userCursor.getColumnIndex(CalendarContract.Calendars._ID));
				}
				return -1;
			} finally {
				if (userCursor != null)
					userCursor.close();
			}
		}
	}

	/**
	 * 删除提醒事件
	 * 
	 * @param context : 上下文
	 * @param title : 事件名称
	 */
	public static boolean deleteCalendarEvent(Context context, String title) {
		if (context == null) {
			return false;
		}
		int result = 0;
		try {
			// Uses the same title and calendar-id match as the update in addCalendarEvent. An
			// exception is printed and leaves result at 0, so the method returns false.
			result = context.getContentResolver().delete(Uri.parse((new StringBuilder(String.valueOf(eventsUri))).toString()),
					(new StringBuilder("title")).append(" = ? AND ").append(CalendarContract.Events.CALENDAR_ID).append(" = ?").toString(),
					new String[] { title, String.valueOf(queryCalendarId(context)) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		LOG.D("jdoe", "deleteCalendarEvent result:" + result);
		if (result > 0) {
			// The stored title and flag are cleared only when at least one row was deleted.
			SPHelperTemp.getInstance().setString("REMINDER_TITLE", "");
			SPHelperTemp.getInstance().setBoolean("REMINDER_PERMISSION", false);
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasReminder(Context context, String title) {
		// Checks stored preferences only: true when the flag is set and the stored title equals
		// the given title exactly. An event removed from the calendar by other means still reports
		// true here.
		return SPHelperTemp.getInstance().getBoolean("REMINDER_PERMISSION", false)
				&& SPHelperTemp.getInstance().getString("REMINDER_TITLE", "").equals(title);
	}
}
