/*
 * What the host app offers its plugins and plugin-style modules in one place: the context and
 * activity, preferences, the account, requests to the app's servers, images, opening books and
 * pages, and the listening player's state. Each member hands the work to the host part that does
 * it.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.statistic.ReadTimeBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.ReadComponent.TtsModule.Tts.NewTTSService;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import account.login.LoginHelper;
import app.download.fee.ChapterDownloadDispatcher;
import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import router.PluginRouter;

public class PluginRely {
	/** The app's main server, as URL holds it when this class loads. */
	public static final String URL_BASE_PHP = URL.URL_BASE_PHP;
	/** Set when a purchase or order changed what the book's detail page shows. */
	public static volatile boolean mRefreshBookDetail;

	/** Told of request events: 5 with the body text, 0 on failure; objects are the caller's. */
	public static Drawable getDrawable(int resId) {
		return APP.getAppContext().getResources().getDrawable(resId);
	}

	/** A dictionary plugin's engine: looks a word up and tells the listener. */
	public interface IDict {
		void translateWord(String word, com.torbedor.iReader.dict.TranslateWordListener listener);

		/** Who supplies the meanings (shown under them). */
		String translateSupportBy();
	}

	public interface IPluginHttpListener {
		<T> void onHttpEvent(int event, Object data, Object... objects);
	}

	/** Told whether the book list test shows the new book list on the shelf. */
	public interface OnBookListAbSussesListener {
		void onBookListAbSusses(boolean show);
	}

	/** Offered the kept answer of a GET before it goes out; true when it took it. */
	public interface IPluginHttpCacheListener {
		<T> boolean isCacheAvailable(String data, Object... args);
	}

	/** A running request, which can be cancelled. */
	public static class HttpChannelContainer {
		private final HttpRequest mRequest;

		HttpChannelContainer(HttpRequest request) {
			mRequest = request;
		}

		public void cancel() {
			mRequest.cancel();
		}
	}

	/** Answer of a chapter-list load: the whole count, the page loaded, the raw answer and its chapters. */
	public interface OnChapterLoadListener {
		void onError(Exception e);

		void onFinish(int total, int page, String result, java.util.List<?> chapters);
	}

	/** The listening player's state, told to the screens that show it. */
	public interface OnPlayStateChangedListener {
		void onBufferingProgressChanged(Bundle data, int bufferingProgress);

		void onMediaParepared(Bundle data, int currentState);

		void cancel(int bookType, int bookId);

		void loadPlayTasker(int bookType, int bookId);

		void loadFeeTasker(Bundle data);

		void loadPlayTaskerFinish(Bundle data);

		void onPlayPositionChanged(Bundle data, int position);

		void onMediaError(int errCode, int retryTimes, Exception e);

		void onPlayerStateChanged(Bundle data, int currentState);
	}

	private static final CopyOnWriteArrayList<OnPlayStateChangedListener> sPlayListeners = new CopyOnWriteArrayList<OnPlayStateChangedListener>();
	private static Handler sUiHandler;

	// ---------------------------------------------------------------- context and activity

	public static Context getAppContext() {
		return APP.getAppContext();
	}

	/** The screen's width and height in pixels. */
	public static int getDisplayWidth() {
		return APP.getAppContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight() {
		return APP.getAppContext().getResources().getDisplayMetrics().heightPixels;
	}

	private static Bundle sPageInfo;

	/** The page in front now (its page, page_type and page_key keys): where pages opened next come from. */
	public static void setPageInfo(Bundle info) {
		sPageInfo = info == null ? null : new Bundle(info);
	}

	public static Activity getCurrActivity() {
		return APP.getCurrActivity();
	}

	/** The transition of a page opened from the current one: it pushes in from the right. */
	public static void overridePendingTransition() {
		Util.overridePendingTransition(getCurrActivity(), com.vellelor.iReaderFree.R.anim.push_left_in, com.vellelor.iReaderFree.R.anim.push_left_out);
	}

	public static String getPackageName() {
		return APP.getPackageName();
	}

	public static synchronized void runOnUiThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
			return;
		}
		if (sUiHandler == null) {
			sUiHandler = new Handler(Looper.getMainLooper());
		}
		sUiHandler.post(r);
	}

	public static void showToast(int resId) {
		APP.showToast(resId);
	}

	public static void showToast(String text) {
		APP.showToast(text);
	}

	public static void showProgressDialog(String msg) {
		APP.showProgressDialog(msg);
	}

	public static void hideProgressDialog() {
		APP.hideProgressDialog();
	}

	public static boolean inQuickClick() {
		return Util.inQuickClick();
	}

	public static boolean inQuickClick(long interval) {
		return Util.inQuickClick(interval);
	}

	public static int getStatusBarHeight() {
		return Util.getStatusBarHeight();
	}

	public static void registerReceiverLocalBroadCast(BroadcastReceiver receiver, IntentFilter filter) {
		LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(receiver, filter);
	}

	public static void unregisterReceiverLocalBroadCast(BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(receiver);
	}

	// ---------------------------------------------------------------- preferences

	public static boolean getSPBoolean(String key, boolean defValue) {
		return SPHelper.getInstance().getBoolean(key, defValue);
	}

	public static void setSPBoolean(String key, boolean value) {
		SPHelper.getInstance().setBoolean(key, value);
	}

	public static String getSPString(String key, String defValue) {
		return SPHelper.getInstance().getString(key, defValue);
	}

	public static void setSPString(String key, String value) {
		SPHelper.getInstance().setString(key, value);
	}

	/** The app version plugins are built against: the host's version code. */
	public static int getAPIVersion() {
		return Device.getAPPVersion();
	}

	/** The app's mode (0 normal; others are the teenager and basic modes). */
	public static int getCurrentMode() {
		return SPHelper.getInstance().getInt("app_mode", 0);
	}

	public static boolean isCurrentTeenagersMode() {
		return getCurrentMode() == 1;
	}

	/** Whether the user has an ad-free right now (a time kept by the membership answers). */
	public static boolean isFreeAd() {
		return SPHelper.getInstance().getLong("free_ad_until_" + getUserName(), 0) > System.currentTimeMillis();
	}

	public static int getTTSMode() {
		return SPHelper.getInstance().getInt("tts_mode", 0);
	}

	public static String getCurrentTabText() {
		return SPHelper.getInstance().getString("current_tab_text", "");
	}

	// ---------------------------------------------------------------- account

	public static String getUserName() {
		return Account.getInstance().getUserName();
	}

	/** The session id of the signed-in user, empty without one. */
	public static String getUserSSID() {
		return Account.getInstance().hasZysid() ? Account.getInstance().getAccountParams().replaceAll(".*zysid=", "") : "";
	}

	public static boolean isLoginSuccess() {
		return Account.getInstance().isLastLoginSuccess();
	}

	/** Whether the app runs in its free (ad-supported) mode. */
	/** A debug build: extra logs. */
	public static boolean isDebug() {
		return com.vellelor.iReaderFree15.BuildConfig.DEBUG;
	}

	public static boolean isCurrentFreeMode() {
		return com.torbedor.iReader.free.FreeControl.getInstance().isCurrentFreeMode();
	}

	/** Whether this account has already been through its first start (the new-user steps). */
	public static boolean hasAccountFirstLoad() {
		return SPHelper.getInstance().getBoolean("account_first_load_" + getUserName(), false);
	}

	/** Opens the login screen unless a user is signed in. */
	public static void login(Activity activity) {
		if (!Account.getInstance().hasZysid()) {
			LoginHelper.launchLoginActivity(activity, null, null, 500, 0, null, true);
		}
	}

	/** onSuccess runs once the user is logged in. */
	public static void login(Activity activity, Runnable onSuccess) {
		LoginHelper.requireLogin(activity, onSuccess);
	}

	// ---------------------------------------------------------------- requests

	/** Night mode is on. */
	public static boolean getEnableNight() {
		return com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
	}

	/** How dark the night veil over a page is (0..1), as the app's own night shadow draws it. */
	public static float getNightPercentDim() {
		return 0x66 / 255f;
	}

	public static int getNetType() {
		return Device.getNetType();
	}

	public static int getNetTypeImmediately() {
		return Device.getNetType();
	}

	public static String appendURLParam(String url) {
		return URL.appendURLParam(url);
	}

	/** Adds "sign": the MD5 of every key=value pair in key order. */
	public static void addSignParam(Map<String, String> params) {
		params.remove("sign");
		params.put("sign", MD5.md5(Util.getSortedParamStr(params)));
	}

	private static HttpChannelContainer request(final IPluginHttpListener listener, final Object[] objects) {
		HttpRequest request = new HttpRequest();
		request.setOnHttpEventListener(new HttpEventListener() {
			@Override
			public void onHttpEvent(HttpEvent event, int what, Object result) {
				if (listener != null && (what == HttpEvent.EVENT_STRING || what == HttpEvent.EVENT_ERROR)) {
					listener.onHttpEvent(what, result, objects);
				}
			}
		});
		return new HttpChannelContainer(request);
	}

	/** GET url; cachePolicy is an HttpRequest.CachePolicy value. */
	public static HttpChannelContainer getUrlString(int cachePolicy, String url, IPluginHttpListener listener, Object... objects) {
		HttpChannelContainer c = request(listener, objects);
		String kept = HttpRequest.getCached(url);
		for (Object o : objects == null ? new Object[0] : objects) {
			if (kept != null && o instanceof IPluginHttpCacheListener && ((IPluginHttpCacheListener) o).isCacheAvailable(kept)
					&& cachePolicy == HttpRequest.CachePolicy.CACHE_ELSE_NET.getValue()) {
				return c;
			}
		}
		c.mRequest.getUrlString(url, cachePolicy, 1);
		return c;
	}

	/** GET url, from a cached answer when useCache and one is kept. */
	public static HttpChannelContainer getUrlString(boolean useCache, String url, IPluginHttpListener listener, Object... objects) {
		return getUrlString(useCache ? HttpRequest.CachePolicy.CACHE_ELSE_NET.getValue() : HttpRequest.CachePolicy.NET_ONLY.getValue(), url, listener, objects);
	}

	/** POST body (a form-encoded query string) to url; tag comes back to the listener. */
	public static HttpChannelContainer postUrlString(boolean useCache, String url, IPluginHttpListener listener, Object tag, String body)
			throws java.io.UnsupportedEncodingException {
		HttpChannelContainer c = request(listener, new Object[] { tag });
		c.mRequest.post(url, (body == null ? "" : body).getBytes("UTF-8"));
		return c;
	}

	// ---------------------------------------------------------------- images

	public static String getDownloadFullIconPathHashCode(String url) {
		return PATH.getCacheDir() + "img_" + MD5.md5(url);
	}

	/** Loads url (kept in the image cache) and gives the bitmap, or the failure, to listener. */
	public static void loadImage(final ZyImageLoaderListener listener, final String url, int width, int height, Bitmap.Config config) {
		VolleyLoader.getInstance().get(listener, url, getDownloadFullIconPathHashCode(url), new ImageListener() {
			@Override
			public void onResponse(ImageContainer container, boolean isImmediate) {
				if (container.mBitmap != null) {
					listener.onResponse(container.mBitmap, url, container.isCache);
				}
			}

			@Override
			public void onErrorResponse(ErrorVolley error) {
				listener.onError(new Exception(String.valueOf(error)), url, null);
			}
		}, width, height, 0);
	}

	public static void loadImage(String url, ZyImageLoaderListener listener, int width, int height, Bitmap.Config config) {
		loadImage(listener, url, width, height, config);
	}

	/** Loads url into view, rounded by radius, showing placeholder until it is there. */
	public static void loadImage(final ImageView view, final String url, int width, int height, final int radius,
			Drawable placeholder, Bitmap.Config config) {
		if (placeholder != null) {
			view.setImageDrawable(placeholder);
		}
		final String path = getDownloadFullIconPathHashCode(url);
		view.setTag(path);
		VolleyLoader.getInstance().get(view, url, path, new ImageListener() {
			@Override
			public void onResponse(ImageContainer container, boolean isImmediate) {
				if (container.mBitmap == null || !path.equals(view.getTag())) {
					return;
				}
				if (radius > 0) {
					android.support.v4.graphics.drawable.RoundedBitmapDrawable d = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
							.create(view.getResources(), container.mBitmap);
					d.setCornerRadius(radius);
					view.setImageDrawable(d);
				} else {
					view.setImageBitmap(container.mBitmap);
				}
			}

			@Override
			public void onErrorResponse(ErrorVolley error) {
				LOG.D("PluginRely", "image failed: " + url);
			}
		}, width, height, 0);
	}

	// ---------------------------------------------------------------- events

	/** Reports an alarm (e.g. an interface error) with its details to the crash reporter, tagged by type. */
	public static void captureSpecialEvent(String message, String type, Map<String, String> details) {
		app.crash.SentryReporter.captureMessage("[" + type + "] " + message + " " + details);
	}

	public static void clickEvent(Map<String, String> values, boolean realtime, Object tag) {
		BEvent.clickEvent(values, realtime, tag);
	}

	/** A click event given as a JSON object of string fields, sent with the next batch. */
	public static void clickEventNoRealtime(String json) {
		try {
			JSONObject object = new JSONObject(json);
			Map<String, String> values = new java.util.LinkedHashMap<String, String>();
			for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				values.put(key, object.optString(key));
			}
			BEvent.clickEvent(values, false, null);
		} catch (org.json.JSONException e) {
			LOG.e(e);
		}
	}

	/** A named tracking event with its properties, sent with the next batch like a click event. */
	public static void trackSensorEvent(String event, JSONObject props) {
		try {
			JSONObject object = props == null ? new JSONObject() : new JSONObject(props.toString());
			object.put("event", event);
			clickEventNoRealtime(object.toString());
		} catch (org.json.JSONException e) {
			LOG.e(e);
		}
	}

	// ---------------------------------------------------------------- books, pages, player

	public static boolean isExistInBookshelf(int bookId) {
		return DBAdapter.getInstance().queryBookID(bookId) != null;
	}

	/** An exposure event (its JSON), kept with the batched events rather than sent at once. */
	public static void showEventNoRealtime(String json) {
		com.torbedor.iReader.Platform.Collection.behavior.BEvent.event("show_event", json);
	}

	/** The book file path, or the store book bookId, is on the shelf. */
	public static boolean isExistInBookshelf(String path, String bookId) {
		if (path != null && DBAdapter.getInstance().queryBook(path) != null) {
			return true;
		}
		try {
			return bookId != null && isExistInBookshelf(Integer.parseInt(bookId));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Puts the store book on the shelf and says so. */
	public static void addToBookShelf(int bookId) {
		addToBookShelf(bookId, true);
	}

	/** Puts the store book on the shelf (its file comes with the first open). */
	public static void addToBookShelf(int bookId, boolean showToast) {
		if (isExistInBookshelf(bookId)) {
			return;
		}
		BookItem item = new BookItem();
		item.mBookID = bookId;
		item.mName = String.valueOf(bookId);
		item.mFile = PATH.getBookDir() + bookId + ".epub";
		item.mType = 24;
		DBAdapter.getInstance().insertBook(item);
		if (showToast) {
			APP.showToast(com.vellelor.iReaderFree.R.string.add_bookshelf_succ);
		}
	}

	/** Puts a book list (type 26) or an album (type 27) on the shelf: params type, albumId, albumName. */
	public static void add2Bookshelf(java.util.HashMap<String, String> params) {
		int type = Integer.parseInt(params.get("type"));
		int albumId = Integer.parseInt(params.get("albumId"));
		if (DBAdapter.getInstance().queryBookID(albumId, type) != null) {
			return;
		}
		BookItem item = new BookItem();
		item.mBookID = albumId;
		item.mName = params.get("albumName");
		item.mFile = PATH.getBookDir() + type + "_" + albumId;
		item.mType = type;
		DBAdapter.getInstance().insertBook(item);
	}

	/** Opens the book file through the app's open-book message (110). */
	public static void openBook(String path, Activity activity, boolean online, boolean fromWeb) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		Bundle data = new Bundle();
		data.putString("BookPathName", path);
		data.putBoolean("OnlineRead", online);
		data.putBoolean("FromWeb", fromWeb);
		Handler handler = IreaderApplication.getInstance().getMainHandler();
		Message msg = handler.obtainMessage(110);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public static void startActivityOrFragment(Activity activity, String url, Bundle bundle) {
		PluginRouter.open(activity, url, bundle);
	}

	public static void startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle, int requestCode, boolean withAnim) {
		PluginRouter.openUrl(activity, url, bundle, requestCode, withAnim);
	}

	/** The store page of channel on the store tab (tab index). */
	public static void jumpToBookStore(Activity activity, int tab, String channel) {
		PluginRouter.open(activity, URL.URL_ONLINE_HOMEPAGE + "?tab=" + tab + "&channel=" + Util.urlEncode(channel), null);
	}

	public static void jumpToBookStoreTargetChannel(Activity activity, String channel) {
		PluginRouter.open(activity, URL.URL_ONLINE_HOMEPAGE + "?channel=" + Util.urlEncode(channel), null);
	}

	/** Back to the main screen, on tab. */
	public static void jumpToMainPage(Activity activity, int tab) {
		Intent intent = new Intent(activity, com.torbedor.iReader.bookshelf.ui.ActivityBookShelf.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("tab", tab);
		activity.startActivity(intent);
	}

	/**
	 * Runs a command of the pages' script protocol, {"Action": ..., "Data": {...}}: an order
	 * (ChapterDownloadDispatcher's actions) goes to the dispatcher, a command with a book
	 * (BookId/FilePath) opens it, one with a link (Url) opens the page.
	 */
	public static void invokeJavascriptActionDoCommend(String command, boolean fromShelf) {
		try {
			JSONObject json = new JSONObject(command);
			for (String order : ORDER_ACTIONS) {
				if (order.equalsIgnoreCase(json.optString("Action"))) {
					ChapterDownloadDispatcher.getInstance().handleOrderJson(json);
					return;
				}
			}
			JSONObject data = json.optJSONObject("Data");
			if (data == null) {
				data = json;
			}
			String url = data.optString("Url", data.optString("url", ""));
			String path = data.optString("FilePath", "");
			int bookId = data.optInt("BookId", data.optInt("bookId", 0));
			if (!TextUtils.isEmpty(path)) {
				openBook(path, getCurrActivity(), false, !fromShelf);
			} else if (bookId > 0) {
				BookItem item = DBAdapter.getInstance().queryBookID(bookId);
				if (item != null) {
					openBook(item.mFile, getCurrActivity(), false, !fromShelf);
				} else {
					PluginRouter.open(getCurrActivity(), URL.URL_BOOK_ONLINE_DETAIL + bookId, null);
				}
			} else if (!TextUtils.isEmpty(url)) {
				PluginRouter.open(getCurrActivity(), url, null);
			} else {
				LOG.D("PluginRely", "command not handled: " + json.optString("Action"));
			}
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	private static final String[] ORDER_ACTIONS = {ChapterDownloadDispatcher.ACTION_ONLINE_READER, ChapterDownloadDispatcher.ACTION_DOWNLOAD,
			ChapterDownloadDispatcher.ACTION_CHAP_PACK_DOWNLOAD, ChapterDownloadDispatcher.ACTION_READ_NOW, ChapterDownloadDispatcher.ACTION_ORDER,
			ChapterDownloadDispatcher.ACTION_QR_DOWNLOAD};

	public static void invokeJavascriptActionDoCommend(String command) {
		invokeJavascriptActionDoCommend(command, false);
	}

	/** Today's and the total reading time in minutes, as the reading screens counted them. */
	public static ReadTimeBean getReadTimeData() {
		ReadTimeBean bean = new ReadTimeBean();
		bean.todayReadTime = (int) (SPHelper.getInstance().getLong("read_duration_" + com.torbedor.iReader.tools.DATE.currDate(), 0) / 60000);
		bean.totalReadTime = (int) (SPHelper.getInstance().getLong("read_duration_total", 0) / 60000);
		return bean;
	}

	public static int getTodayReadingTime() {
		ReadTimeBean bean = getReadTimeData();
		return bean == null ? 0 : bean.getTodayReadTime();
	}

	/** Views that show while audio plays (the entries in title bars back to the player). */
	private static final CopyOnWriteArrayList<android.view.View> sAudioEntries = new CopyOnWriteArrayList<android.view.View>();
	private static volatile boolean sAudioPlaying;

	public static void addViewAudioPlayEntry(android.view.View entry) {
		if (entry != null) {
			sAudioEntries.addIfAbsent(entry);
			showAudioEntry(entry);
		}
	}

	public static void removeViewAudioPlayEntry(android.view.View entry) {
		sAudioEntries.remove(entry);
	}

	/** The player tells whether audio is playing; the entries show or hide with it. */
	public static void setAudioPlaying(boolean playing) {
		sAudioPlaying = playing;
		for (android.view.View entry : sAudioEntries) {
			showAudioEntry(entry);
		}
	}

	private static void showAudioEntry(android.view.View entry) {
		entry.setVisibility(sAudioPlaying ? android.view.View.VISIBLE : android.view.View.GONE);
		if (entry instanceof com.torbedor.iReader.ui.view.widget.PlayTrendsView) {
			if (sAudioPlaying) {
				((com.torbedor.iReader.ui.view.widget.PlayTrendsView) entry).startTrends();
			} else {
				((com.torbedor.iReader.ui.view.widget.PlayTrendsView) entry).stopTrends();
			}
		}
	}

	/** The player (no audio engine in this build) takes this chapter as the one playing. */
	public static void play(long bookId, String bookName, int chapterId, String chapterName, int type) {
		com.torbedor.iReader.voice.entity.ChapterBean chapter = new com.torbedor.iReader.voice.entity.ChapterBean();
		chapter.mBookId = bookId;
		chapter.mBookName = bookName;
		chapter.mChapterId = chapterId;
		chapter.mChapterName = chapterName;
		chapter.mType = type;
		player.PlayerManager.getInstance().currentChapter = chapter;
		player.PlayerManager.getInstance().setPlaying(true);
	}

	/** Pauses the audio player (what the listening club plays). */
	public static void pauseBookClub() {
		player.PlayerManager.getInstance().pauseAll();
	}

	public static void setPlaylist(java.util.List<?> chapters, String name) {
		player.PlayerManager.getInstance().setPlaylist(chapters, name);
	}

	/** The player's current task (book and chapter ids, book name), null when nothing is set to play. */
	public static Bundle getCurPlayTaskerClub() {
		com.torbedor.iReader.voice.entity.ChapterBean chapter = player.PlayerManager.getInstance().currentChapter;
		if (chapter == null) {
			return null;
		}
		Bundle task = new Bundle();
		task.putInt("mBookId", (int) chapter.mBookId);
		task.putInt("mChapterId", chapter.mChapterId);
		task.putString("mBookName", chapter.mBookName);
		return task;
	}

	public static void addPlayStateCallback(OnPlayStateChangedListener listener) {
		if (listener != null) {
			sPlayListeners.addIfAbsent(listener);
		}
	}

	public static void removePlayStateCallback(OnPlayStateChangedListener listener) {
		sPlayListeners.remove(listener);
	}

	/**
	 * Sends action (with extras) to the app's service of that type (NewTTSService.SERVICE_TYPE:
	 * reading aloud); a type with no service in the app is only logged.
	 */
	public static void startService(int type, Context context, Bundle extras, String action) {
		if (type != NewTTSService.SERVICE_TYPE) {
			LOG.D("PluginRely", "no service of type " + type + " for " + action);
			return;
		}
		Context ctx = context != null ? context : APP.getAppContext();
		Intent intent = new Intent(ctx, NewTTSService.class).setAction(action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		try {
			ctx.startService(intent);
		} catch (Exception e) {
			LOG.e(e);
		}
	}
}
