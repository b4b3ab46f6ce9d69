/*
 * General helpers: unit conversion, screen metrics, request parameter strings, reflection on
 * framework fields, content-URI paths, dates, the stored-text transform, behaviour events and
 * small state checks the screens share.
 */
package com.torbedor.iReader.tools;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import floatview.FloatViewManager;

public final class Util {
	/** A date for one-off formatting on the main thread (set it, then format it with mDateFormatter). */
	public static final Date mDate = new Date();
	public static final SimpleDateFormat mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	// ---------------------------------------------------------------- units and screen

	/** The number a string holds, 0 when it holds none. */
	public static int getIntValue(String value) {
		try {
			return Integer.parseInt(value == null ? "" : value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int dipToPixel(Resources res, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
	}

	public static int dipToPixel(Context context, float dip) {
		return dipToPixel(context.getResources(), dip);
	}

	/** dip to pixels, rounded to the nearest pixel. */
	/** The view is there and shown (not gone or invisible). */
	public static boolean isViewVisible(android.view.View view) {
		return view != null && view.getVisibility() == android.view.View.VISIBLE;
	}

	public static int dipToPixel2(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPixel2(Context context, int dip) {
		return dipToPixel2(context, (float) dip);
	}

	public static int dipToPixel2(float dip) {
		return dipToPixel2(APP.getAppContext(), dip);
	}

	public static int dipToPixel2(int dip) {
		return dipToPixel2((float) dip);
	}

	/** A list row's background: clear, grey while pressed. */
	public static android.graphics.drawable.Drawable getItemBackground() {
		android.graphics.drawable.StateListDrawable d = new android.graphics.drawable.StateListDrawable();
		d.addState(new int[]{android.R.attr.state_pressed}, new android.graphics.drawable.ColorDrawable(0x1A000000));
		d.addState(new int[0], new android.graphics.drawable.ColorDrawable(0));
		return d;
	}

	private static android.graphics.Typeface sNumberTypeface;

	/** The typeface for figures (counts, minutes): the condensed sans serif. */
	public static android.graphics.Typeface getNumberTypeFace() {
		if (sNumberTypeface == null) {
			sNumberTypeface = android.graphics.Typeface.create("sans-serif-condensed", android.graphics.Typeface.NORMAL);
		}
		return sNumberTypeface;
	}

	/** dip to pixels, unrounded. */
	public static float dipToPixel4(float dip) {
		return dip * APP.getAppContext().getResources().getDisplayMetrics().density;
	}

	/** Whether a small file can be written to and deleted from the app's cache folder, as "writeTest=ok" or the error. */
	public static String testWriteFile() {
		java.io.File f = new java.io.File(com.torbedor.iReader.app.PATH.getCacheDir(), "write_test");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			out.write(1);
		} catch (java.io.IOException e) {
			return "writeTest=" + e.getMessage();
		}
		return "writeTest=" + (f.delete() ? "ok" : "undeletable");
	}

	/** The hex colour ("AARRGGBB" or "RRGGBB") with its alpha replaced by the hex pair alpha. */
	public static String colorChangeAlpha(String color, String alpha) {
		return alpha + (color.length() > 6 ? color.substring(color.length() - 6) : color);
	}

	public static int dipToPixel(Context context, int dip) {
		return dipToPixel(context, (float) dip);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int spToPixel(Context context, float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	private static int systemDimen(Resources res, String name) {
		int id = res.getIdentifier(name, "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static int getStatusBarHeight() {
		return systemDimen(APP.getResources(), "status_bar_height");
	}

	public static int getNavigationBarHeight(Activity activity) {
		return systemDimen(activity.getResources(), "navigation_bar_height");
	}

	/** Height of the system bar under the content: what the screen has below the app's window. */
	public static int getBottomStatusHeight(Activity activity) {
		android.util.DisplayMetrics real = new android.util.DisplayMetrics();
		android.util.DisplayMetrics shown = new android.util.DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
		activity.getWindowManager().getDefaultDisplay().getMetrics(shown);
		return Math.max(0, real.heightPixels - shown.heightPixels);
	}

	public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
		if (activity != null) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	/** Shows the view (normally the window's decor view) in grey scale, or in colour again. */
	public static void performTurnGray(View view, boolean gray) {
		if (view == null) {
			return;
		}
		if (gray) {
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
		} else {
			view.setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}

	public static void setContentDesc(View view, String desc) {
		if (view != null && !TextUtils.isEmpty(desc)) {
			view.setContentDescription(desc);
		}
	}

	/** A translucent activity becomes opaque again (Activity.convertFromTranslucent, hidden API). */
	public static void convertActivityFromTranslucent(Activity activity) {
		try {
			Method m = getMethod(Activity.class, "convertFromTranslucent", new Class[0]);
			if (m != null) {
				m.invoke(activity);
			}
		} catch (Throwable e) {
			LOG.e(e);
		}
	}

	/** The colour at fraction (0..1) of the way from start to end, channel by channel. */
	public static int getColor(float fraction, int start, int end) {
		int a = (start >>> 24) + (int) (((end >>> 24) - (start >>> 24)) * fraction);
		int r = ((start >> 16) & 0xFF) + (int) ((((end >> 16) & 0xFF) - ((start >> 16) & 0xFF)) * fraction);
		int g = ((start >> 8) & 0xFF) + (int) ((((end >> 8) & 0xFF) - ((start >> 8) & 0xFF)) * fraction);
		int b = (start & 0xFF) + (int) (((end & 0xFF) - (start & 0xFF)) * fraction);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/** "#aarrggbb". */
	public static String colorToString(int color) {
		return String.format(Locale.US, "#%08x", color);
	}

	private static long sLastClick;

	/** True when called again within interval ms of the last accepted click (a clock set back, as a new test's, starts anew). */
	public static synchronized boolean inQuickClick(long interval) {
		long now = SystemClock.elapsedRealtime();
		if (now >= sLastClick && now - sLastClick < interval) {
			return true;
		}
		sLastClick = now;
		return false;
	}

	public static boolean inQuickClick() {
		return inQuickClick(500);
	}

	/** The current time in whole seconds. */
	public static long currentTimeSecond() {
		return System.currentTimeMillis() / 1000;
	}

	/** The next click counts as a new one, however soon it comes. */
	public static synchronized void resetLastClickTime() {
		sLastClick = 0;
	}

	/** Window positions of the first and second shelf items (0,0 until measured). */
	public static int[] position1 = new int[2];
	public static int[] position2 = new int[2];

	public static void determinFirstPosition(View view) {
		view.getLocationInWindow(position1);
	}

	public static void determinSecondPosition(View view) {
		view.getLocationInWindow(position2);
	}

	/** A rectangle with the given outline (width, color), corner radius and fill. */
	public static android.graphics.drawable.GradientDrawable getShapeRoundBg(int strokeWidth, int strokeColor, int radius, int fillColor) {
		android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
		shape.setStroke(strokeWidth, strokeColor);
		shape.setCornerRadius(radius);
		shape.setColor(fillColor);
		return shape;
	}

	/** A color as night mode shows it (see getNightColorV2). */
	public static int getNightColor(int color) {
		return getNightColorV2(color);
	}

	/** A color as night mode shows it: at half brightness while night mode is on. */
	public static int getNightColorV2(int color) {
		if (!com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
			return color;
		}
		return android.graphics.Color.argb(android.graphics.Color.alpha(color), android.graphics.Color.red(color) / 2,
				android.graphics.Color.green(color) / 2, android.graphics.Color.blue(color) / 2);
	}

	/** The tint that dims icons in night mode: black at half alpha. */
	public static int getNightShadowColor() {
		return 0x80000000;
	}

	/** Darkens a drawable for night mode. */
	public static ColorMatrixColorFilter getNightModeColorFilter() {
		ColorMatrix cm = new ColorMatrix();
		cm.setScale(0.5f, 0.5f, 0.5f, 1f);
		return new ColorMatrixColorFilter(cm);
	}

	/** Sets the popup's window type (PopupWindow.setWindowLayoutType). */
	public static void setPopupWindowLayoutType(android.widget.PopupWindow popup, int type) {
		popup.setWindowLayoutType(type);
	}

	private static int sPopupCount;

	/** Popups over the shelf count themselves in and out, so others can wait for them. */
	public static synchronized void showPopupView() {
		sPopupCount++;
	}

	public static synchronized void dismissPopupView() {
		if (sPopupCount > 0) {
			sPopupCount--;
		}
	}

	public static boolean isPlayFloatViewShow(MainTabFragment fragment) {
		return FloatViewManager.getInstance().isAttachedTo(fragment);
	}

	// ---------------------------------------------------------------- request parameters

	public static String urlEncode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** "k1=v1&k2=v2" with encoded values, in the map's order, leaving out the key except. */
	public static String getUrledParamStr(Map<String, String> params, String except) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getKey() == null || e.getKey().equals(except)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(urlEncode(e.getValue()));
		}
		return sb.toString();
	}

	public static String getUrledParamStr(Map<String, String> params) {
		return getUrledParamStr(params, null);
	}

	/** The url with "k=v&..." params joined on by '?' or '&'. */
	public static String pinUrlParam(String url, String params) {
		if (url == null || TextUtils.isEmpty(params)) {
			return url;
		}
		if (url.indexOf('?') < 0) {
			return url + "?" + params;
		}
		return url.endsWith("?") || url.endsWith("&") ? url + params : url + "&" + params;
	}

	/** "k1=v1&k2=v2" in key order, values as they are: the text a request signature is made of. */
	public static String getSortedParamStr(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- reflection

	public static Field getFieldInClass(Class<?> cls, String name) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (Throwable ignored) {
			}
		}
		return null;
	}

	public static Object getField(Object obj, String name) {
		Field f = obj == null ? null : getFieldInClass(obj.getClass(), name);
		try {
			return f == null ? null : f.get(obj);
		} catch (Throwable e) {
			return null;
		}
	}

	/** Sets the first field of that name found from the object's class upwards. */
	public static boolean setField(Object obj, String name, Object value) {
		Field f = obj == null ? null : getFieldInClass(obj.getClass(), name);
		try {
			if (f != null) {
				f.set(obj, value);
				return true;
			}
		} catch (Throwable e) {
			LOG.e(e);
		}
		return false;
	}

	/** Sets the field of that name in the object's class and in every superclass that has one. */
	public static void setFieldAllClass(Object obj, String name, Object value) {
		for (Class<?> c = obj == null ? null : obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(obj, value);
			} catch (Throwable ignored) {
			}
		}
	}

	public static Method getMethod(Class<?> cls, String name, Class<?>... types) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, types);
				m.setAccessible(true);
				return m;
			} catch (Throwable ignored) {
			}
		}
		return null;
	}

	public static void close(Cursor c) {
		if (c != null && !c.isClosed()) {
			c.close();
		}
	}

	// ---------------------------------------------------------------- files and URIs

	/** The text of a JSON (or any text) file, or null. */
	public static String readJson(String path) {
		return FILE.read(path);
	}

	/** A count as shown beside likes: below 10000 as it is, above in tens of thousands, e.g. "1.2w". */
	public static String getFormatNum(int n) {
		return n < 10000 ? String.valueOf(n) : String.format(java.util.Locale.US, "%.1fw", n / 10000f);
	}

	/** The items of added that old does not hold yet, in added's order. */
	public static <T> java.util.ArrayList<T> getDifferent(java.util.List<T> old, java.util.List<T> added) {
		java.util.ArrayList<T> diff = new java.util.ArrayList<>();
		for (T item : added) {
			if (!old.contains(item)) {
				diff.add(item);
			}
		}
		return diff;
	}

	public static String readString(String path) {
		return FILE.read(path);
	}

	/** A book name without its title marks 《》. */
	public static String getClearBookName(String name) {
		return name == null ? "" : name.replace("《", "").replace("》", "").trim();
	}

	/** The stream's text (UTF-8), read to its end and closed; null when it cannot be read. */
	public static String readString(java.io.InputStream in) {
		try (java.io.InputStream input = in) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = input.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/** A content URI that points into this app's own storage: its path is the file path. */
	public static String parseInternalPath(Uri uri) {
		String path = uri.getPath();
		return path != null && new File(path).exists() ? path : null;
	}

	private static String displayName(Context context, Uri uri) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Throwable e) {
			LOG.e(e);
		} finally {
			close(c);
		}
		return null;
	}

	/** Copies the URI's content into dir under its display name; the copy's path, or null. */
	public static String parseAndCopyUriFile(Context context, Uri uri, String dir) {
		String name = displayName(context, uri);
		if (TextUtils.isEmpty(name)) {
			name = uri.getLastPathSegment();
		}
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		name = new File(name).getName();
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			String path = dir + name;
			return FILE.copy(in, path) >= 0 ? path : null;
		} catch (Exception e) {
			LOG.e(e);
			return null;
		}
	}

	/** The file path a provider gives in its _data column, when it gives one. */
	public static String parseUriFile(Context context, Uri uri) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
			if (c != null && c.moveToFirst()) {
				String path = c.getString(0);
				return path != null && new File(path).exists() ? path : null;
			}
		} catch (Throwable e) {
			LOG.e(e);
		} finally {
			close(c);
		}
		return null;
	}

	/**
	 * A FileProvider URI names its root as the first path segment ("/root/sdcard/a.txt" or
	 * "/external_files/a.txt"): the rest of the path is tried as it is and under external storage.
	 */
	public static String parseUriByFileProviderRoot(Uri uri) {
		String path = uri.getPath();
		if (path == null) {
			return null;
		}
		int slash = path.indexOf('/', 1);
		if (slash < 0) {
			return null;
		}
		String rest = path.substring(slash);
		if (new File(rest).exists()) {
			return rest;
		}
		File ext = new File(android.os.Environment.getExternalStorageDirectory(), rest);
		return ext.exists() ? ext.getAbsolutePath() : null;
	}

	// ---------------------------------------------------------------- time

	public static long getServerTimeOrPhoneTime() {
		return DATE.getFixedTimeStamp();
	}

	/** An HTTP Date header of the server: the fixed time stamp follows the server's clock. */
	public static void setServerTimeFromHeader(Object header) {
		try {
			DATE.setServerTime(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(String.valueOf(header)).getTime());
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	/** yyyyMMdd of date. */
	public static String getDateFormatStr(Date date) {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
	}

	/** The time (ms) in the given format (SimpleDateFormat). */
	public static String getTimeFormatStr(long time, String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date(time));
	}

	/** Gives a title-bar button the theme's press feedback (a borderless ripple). */
	public static void setActionBarBackground(android.view.View view, android.app.Activity activity) {
		if (view == null || activity == null) {
			return;
		}
		android.util.TypedValue value = new android.util.TypedValue();
		if (activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)) {
			view.setBackgroundResource(value.resourceId);
		}
	}

	/** date in format; without one, its day (yyyy-MM-dd), as a day's reading-time record is keyed. */
	public static String getTimeFormatStr(Date date, String format) {
		return getTimeFormatStr(date.getTime(), TextUtils.isEmpty(format) ? "yyyy-MM-dd" : format);
	}

	/** Today as the number yyyyMMdd. */
	public static int getCurrDate() {
		return DATE.currDate();
	}

	public static boolean isToday(int yyyymmdd) {
		return yyyymmdd == DATE.currDate();
	}

	/** Whole days from b to a. */
	public static long dateDiff(long a, long b) {
		return Math.round((DATE.getDayBegin(a) - DATE.getDayBegin(b)) / (24.0 * 3600 * 1000));
	}

	// ---------------------------------------------------------------- stored data

	private static final String TEXT_KEY = "iReader@zy";

	/**
	 * The transform the shelf backup and its cache files are stored in: each character XOR a
	 * repeating key. It undoes itself, so the same call reads the stored text back.
	 */
	public static String encrypt(String text) {
		if (text == null) {
			return null;
		}
		char[] out = text.toCharArray();
		for (int i = 0; i < out.length; i++) {
			char x = (char) (out[i] ^ (TEXT_KEY.charAt(i % TEXT_KEY.length()) & 0x1F));
			out[i] = x;
		}
		return new String(out);
	}

	// ---------------------------------------------------------------- events

	private static Map<String, String> toStrings(EventMapData data) {
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, Object> e : data.toMap().entrySet()) {
			map.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return map;
	}

	public static void showEvent(EventMapData data, boolean realtime) {
		BEvent.showEvent(toStrings(data), realtime, null);
	}

	public static void showEvent(EventMapData data) {
		showEvent(data, false);
	}

	public static void clickEvent(EventMapData data) {
		clickEvent(data, false);
	}

	public static void clickEvent(EventMapData data, boolean realtime) {
		BEvent.clickEvent(toStrings(data), realtime, null);
	}

	/** A click in a block of the reading page (e.g. the pay block of a fee chapter). */
	public static void clickReadContent(String block, String button, String chapter) {
		clickReadContent("", block, button, chapter, "", 0, 0, "", "");
	}

	/** A click in the pay block of a chapter, with the order's auto-buy, description, amount and coupon. */
	public static void clickReadContent(String bookId, String block, String button, String chapter, String chapterName,
			int autoBuy, int showDesc, String amount, String coupon) {
		HashMap<String, String> map = new HashMap<>();
		map.put("page_type", "reading");
		map.put("page_key", bookId);
		map.put("block_name", block);
		map.put("cli_res_name", button);
		map.put("cli_res_pos", chapter);
		map.put("chapter_name", chapterName);
		map.put("auto_buy", String.valueOf(autoBuy));
		map.put("show_desc", String.valueOf(showDesc));
		map.put("amount", amount);
		map.put("coupon", coupon);
		BEvent.clickEvent(map, true, null);
	}

	/** The pay block of a chapter was shown, with its buttons, amount and coupon. */
	public static void showReadContent(String bookId, String block, java.util.List<String> buttons, String chapter,
			String chapterName, String amount, String coupon) {
		HashMap<String, String> map = new HashMap<>();
		map.put("page_type", "reading");
		map.put("page_key", bookId);
		map.put("block_name", block);
		map.put("cli_res_name", buttons == null ? "" : TextUtils.join(",", buttons));
		map.put("cli_res_pos", chapter);
		map.put("chapter_name", chapterName);
		map.put("amount", amount);
		map.put("coupon", coupon);
		BEvent.showEvent(map, true, null);
	}

	// ---------------------------------------------------------------- device and app state

	public static boolean isMIUI() {
		return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isFlyme() {
		return Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.US).contains("flyme");
	}

	public static boolean isNotificationEnabled(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return nm == null || Build.VERSION.SDK_INT < 24 || nm.areNotificationsEnabled();
	}

	/** The first start of this install: no app version has been stored yet. */
	public static boolean isFirstLoadAPP() {
		return TextUtils.isEmpty(SPHelper.getInstance().getString("iReader_version", ""));
	}

	/** The clipboard tip may show once the app has been installed for 48 hours. */
	public static boolean isAbove48HourClipboardTipShow() {
		try {
			PackageInfo info = APP.getAppContext().getPackageManager().getPackageInfo(APP.getPackageName(), 0);
			return System.currentTimeMillis() - info.firstInstallTime >= 48L * 3600 * 1000;
		} catch (Exception e) {
			return false;
		}
	}

	/** Books imported from files have no store id: their ids are 0 or negative. */
	public static boolean isLocalBookByBookId(String bookId) {
		try {
			return Long.parseLong(bookId) <= 0;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/** Whether listening (TTS) is open; read again from the settings on refresh. */
	public static boolean isOpenTTS;

	/**
	 * A box blur of bitmap, which is packRadius times smaller than the picture it stands for:
	 * radius is the blur's reach on that picture. canReuse: a mutable bitmap is blurred in place.
	 */
	public static android.graphics.Bitmap blur(android.graphics.Bitmap bitmap, int radius, int packRadius, boolean canReuse) {
		int r = Math.max(1, radius / Math.max(1, packRadius));
		android.graphics.Bitmap out = canReuse && bitmap.isMutable() ? bitmap : bitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
		if (out == null) {
			return null;
		}
		int w = out.getWidth(), h = out.getHeight();
		int[] px = new int[w * h];
		out.getPixels(px, 0, w, 0, 0, w, h);
		boxBlur(px, w, h, r, 1, w);
		boxBlur(px, h, w, r, w, 1);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	/** Averages each pixel of lines lines (len pixels, step apart; lines lineStep apart) over r pixels on each side. */
	private static void boxBlur(int[] px, int len, int lines, int r, int step, int lineStep) {
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				line[i] = px[base + i * step];
			}
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
					a += line[k] >>> 24;
					red += (line[k] >> 16) & 0xFF;
					g += (line[k] >> 8) & 0xFF;
					b += line[k] & 0xFF;
				}
				px[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}

	public static void refreshIsOpenTTSInfo() {
		isOpenTTS = SPHelper.getInstance().getBoolean("tts_open", false);
	}

	/** Turns the app's own eye protection (the screen filter) on or off. */
	public static void changeProtectEyesMIUILocal(boolean on) {
		ConfigMgr.getInstance().getReadConfig().changeProtectEyes(on);
		if (on) {
			ScreenFilterService.start(APP.getAppContext());
		} else {
			ScreenFilterService.dismiss(APP.getAppContext());
		}
	}

	/** Push through the Ease (Hyphenate) channel needs Android 5 and its token. */
	public static boolean canUseEasePush() {
		return Build.VERSION.SDK_INT >= 21 && !TextUtils.isEmpty(SPHelper.getInstance().getString("ease_push_token", ""));
	}

	/** Whether pushes come through the Ease channel for this user. */
	public static boolean isEasePush() {
		return SPHelper.getInstance().getBoolean("ease_push_enabled", false);
	}

	/** Writes one entry of a SharedPreferences XML file (the format the reading configs load back). */
	public static void saveSetting(java.io.OutputStream os, String key, String value) throws java.io.IOException {
		if (value == null) {
			return;
		}
		writeSetting(os, "<string name=\"" + TextUtils.htmlEncode(key) + "\">" + TextUtils.htmlEncode(value) + "</string>");
	}

	public static void saveSetting(java.io.OutputStream os, String key, float value) throws java.io.IOException {
		writeSetting(os, "<float name=\"" + TextUtils.htmlEncode(key) + "\" value=\"" + value + "\" />");
	}

	public static void saveSetting(java.io.OutputStream os, String key, int value) throws java.io.IOException {
		writeSetting(os, "<int name=\"" + TextUtils.htmlEncode(key) + "\" value=\"" + value + "\" />");
	}

	public static void saveSetting(java.io.OutputStream os, String key, boolean value) throws java.io.IOException {
		writeSetting(os, "<boolean name=\"" + TextUtils.htmlEncode(key) + "\" value=\"" + value + "\" />");
	}

	private static void writeSetting(java.io.OutputStream os, String entry) throws java.io.IOException {
		os.write((entry + "\n").getBytes("UTF-8"));
	}

	/** The address of one chapter's file of an online book (without the common parameters). */
	public static String getBookChapDownloadURL(int bookId, int chapterId) {
		return com.torbedor.iReader.app.URL.URL_CHAP_FILE_DOWNLOAD + bookId + "&cid=" + chapterId;
	}

	/** Little-endian short of a UMD book at the file pointer. */
	public static short readShort(java.io.RandomAccessFile f) throws java.io.IOException {
		int lo = f.read(), hi = f.read();
		if ((lo | hi) < 0) throw new java.io.EOFException();
		return (short) (lo | (hi << 8));
	}

	/** Little-endian int of a UMD book at the file pointer. */
	public static int readInt(java.io.RandomAccessFile f) throws java.io.IOException {
		return (readShort(f) & 0xFFFF) | (readShort(f) << 16);
	}

	/** Scales the image in source to a shelf cover (71x96 dp) and writes it as PNG to target. */
	public static void createThumnail(Context context, com.torbedor.iReader.read.Core.File.AbsFile source, String target) throws java.io.IOException {
		android.graphics.Bitmap bm = source == null ? null : android.graphics.BitmapFactory.decodeFile(source.getPath());
		if (bm == null) throw new java.io.IOException("no image: " + (source == null ? null : source.getPath()));
		android.graphics.Bitmap thumb = android.graphics.Bitmap.createScaledBitmap(bm, dipToPixel(context, 71), dipToPixel(context, 96), true);
		File file = new File(target);
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		try {
			if (!thumb.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out)) throw new java.io.IOException("write " + target);
		} finally {
			out.close();
		}
	}

	public static int inToPixel(Context context, float inches) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, inches, context.getResources().getDisplayMetrics());
	}

	/** The storage card's root with a trailing slash; "/flash/" when none is mounted. */
	/** The storage card can be read and written. */
	public static boolean getSDCardState() {
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}

	public static String getExtendsCardPath() {
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			return android.os.Environment.getExternalStorageDirectory().getPath() + "/";
		}
		return "/flash/";
	}

	/** True when time and now fall on the same calendar day. */
	public static boolean compareToday(long time, long now) {
		return getyyyy_MM_dd(time).equals(getyyyy_MM_dd(now));
	}

	public static String getyyyy_MM_dd(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
	}

	public static String getHH_mm(long time) {
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(time));
	}

	/** Key and touch events in the reading core's terms (it takes Android's codes and actions). */
	public static int getJNIKeyEventCode(android.view.KeyEvent event) {
		return event.getKeyCode();
	}

	public static int getJNIKeyEventAction(android.view.KeyEvent event) {
		return event.getAction();
	}

	public static int getJNIMotionEventAction(android.view.MotionEvent event) {
		return event.getActionMasked();
	}

	/** Shows a toast and returns true when storage is too full to write chapters. */
	public static boolean toastSdcard() {
		if (app.util.StorageUtils.hasEnoughSpace()) {
			return false;
		}
		APP.showToast(com.vellelor.iReaderFree.R.string.storage_full);
		return true;
	}

	/** Pads an alert body so it sits centred with side margins inside the dialog. */
	public static void applyAlertDialogCenterMargin(View root) {
		int side = dipToPixel2(20);
		int top = dipToPixel2(10);
		root.setPadding(side, top, side, top);
	}

    /** Runs the action when signed in, else asks for sign-in. */
    public static void checkLoginOrExecute(Activity activity, Runnable action) {
        if (com.torbedor.iReader.plugin.PluginRely.isLoginSuccess()) {
            action.run();
        } else {
            com.torbedor.iReader.plugin.PluginRely.login(activity);
        }
    }

    public static boolean isVivoPhone() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

	/** Small icon of the app's notifications. */
	public static int getNotificationIconId() {
		return com.vellelor.iReaderFree.R.drawable.ic_notification_small;
	}

	public static boolean isAboveAndroidQ() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}

	/** A play time as m:ss, or h:mm:ss from an hour on. */
	public static String timeToMediaString(long millis) {
		long seconds = Math.max(millis, 0) / 1000;
		long h = seconds / 3600, m = seconds / 60 % 60, sec = seconds % 60;
		return h > 0 ? String.format(java.util.Locale.US, "%d:%02d:%02d", h, m, sec) : String.format(java.util.Locale.US, "%d:%02d", m, sec);
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/** A letter or digit of a script that separates words with spaces (Latin, Greek, Cyrillic). */
	public static boolean inWords(char c) {
		return Character.isLetterOrDigit(c) && c < 0x0530;
	}
	/** Where the picture of a captured web page (url) is kept. */
	public static String getCapturedHtmlImagePath(String url) {
		return com.torbedor.iReader.app.PATH.getCacheDir() + MD5.md5(url) + ".png";
	}

	/** Where copyImageToGallery puts the picture at path: the phone's pictures folder. */
	public static String getGalleryImagePath(String path) {
		return android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES)
				+ "/" + new File(path).getName();
	}

	/** Copies the picture at path into the gallery and has the media store see it. */
	public static boolean copyImageToGallery(Context context, String path) {
		String dst = getGalleryImagePath(path);
		try {
			if (FILE.copy(new java.io.FileInputStream(path), dst) < 0) {
				return false;
			}
		} catch (java.io.IOException e) {
			return false;
		}
		context.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dst))));
		return true;
	}

	/** The web view drawn as it is laid out (a zero width takes the screen's). */
	public static android.graphics.Bitmap getWebViewBitmap(Context context, android.webkit.WebView webView) {
		int width = webView.getWidth() > 0 ? webView.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
		int height = Math.max(webView.getHeight(), 1);
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
		webView.draw(new android.graphics.Canvas(bitmap));
		return bitmap;
	}

	/** Saves bitmap as the PNG path (written to path.tmp first); path, or null when that fails. */
	public static String saveImageToTmp(Context context, String path, android.graphics.Bitmap bitmap) {
		String tmp = path + ".tmp";
		java.io.FileOutputStream out = null;
		try {
			FILE.createDirWithFile(tmp);
			out = new java.io.FileOutputStream(tmp);
			if (!bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out)) {
				return null;
			}
		} catch (java.io.IOException e) {
			return null;
		} finally {
			FILE.close(out);
		}
		return FILE.rename(tmp, path) ? path : null;
	}

	/** Draws the edit's cursor in color (Android 10 and later; older ones throw NoSuchMethodError). */
	public static void setCursorColor(android.widget.EditText edit, int color) {
		android.graphics.drawable.GradientDrawable cursor = new android.graphics.drawable.GradientDrawable();
		cursor.setColor(color);
		cursor.setSize(dipToPixel(edit.getContext(), 2), edit.getLineHeight());
		edit.setTextCursorDrawable(cursor);
	}
}
