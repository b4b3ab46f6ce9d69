/*
 * Decides whether the shelf is opening for the first time, and asks the server for a book to open.
 * requestFirstOpenBook clears the preference flag that isFirstLoad reads. It then sends the signed
 * device identifiers and, if the reply is valid, posts ShelfSchemeHandler.runRecommendCommand to
 * the given handler.
 */
package app.bookshelf;

import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import app.bookshelf.sync.ShelfSchemeHandler;

import util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 书架第一次打开检测
 * 
 */
public class FirstOpenBook {

	public static final String FIRST_LOAD_PREF_KEY = "FirstOpenBookHelper_IS_FIRST_LOAD_OPEN_BOOK";
	public static final String BOOK_URL = PluginRely.URL_BASE_PHP + "/zybk/api/extension/toutiao?";
	public static final String LOG_TAG = "FirstOpenBookManager";

	/**
	 * 请求打开指定书籍
	 * 
	 * @param handler ui线程
	 */
	public static void requestFirstOpenBook(@Nullable final Handler handler) {
		final String currentCount = Account.getInstance().getUserName();
		// Without a user name, nothing is sent and the first-load flag stays set.
		if (TextUtils.isEmpty(currentCount)) {
			return;
		}

		// The flag is cleared before the request is sent, so isFirstLoad turns false even when the
		// request fails.
		clearFirstLoadFlag();

		Map<String, String> param = new HashMap<>();
		param.put("aId", StringUtil.encodeParam(DeviceInfor.getAndroidId()));
		param.put("mId", StringUtil.encodeParam(DeviceInfor.getOriginIMEI()));

		PluginRely.addSignParam(param);
		HttpRequest http = new HttpRequest();
		http.setOnHttpEventListener(new HttpEventListener() {

			@Override
			public void onHttpEvent(HttpEvent event, int type, Object result) {
				// Only event type 5 with a String result is handled; every other event is ignored.
				if (type == 5 && (result instanceof String)) {
					try {
						JSONObject json = new JSONObject((String) result);
						// A reply with no body object makes the next line throw, and the catch
						// only logs it.
						JSONObject jsonBody = json.optJSONObject("body");
						int optInt = jsonBody.optInt("bookId");
						final String encStr = jsonBody.optString("encStr");
						// The command runs only when the book id is positive, encStr is non-empty
						// and the handler is non-null. It is posted so that it runs on the
						// handler's thread.
						if (optInt > 0 && !TextUtils.isEmpty(encStr) && handler != null) {
							final int bookId = optInt;
							handler.post(new Runnable() {

								@Override
								public void run() {
									ShelfSchemeHandler.runRecommendCommand(bookId, encStr, false);
								}
							});
						}
					} catch (Exception e) {
						LOG.E(LOG_TAG, e.getMessage(), e);
					}
				}
			}
		});
		http.getUrlString(URL.appendURLParam(BOOK_URL + Util.getUrledParamStr(param)));
	}

	/**
	 * 清除第一次进入书架的标识
	 */
	public static void clearFirstLoadFlag() {
		SPHelperTemp.getInstance().setBoolean(FirstOpenBook.FIRST_LOAD_PREF_KEY, false);
	}

	/**
	 * 是否 是第一次进入书城
	 * 
	 * @return true 是第一次进入书城
	 */
	public static boolean isFirstLoad() {
		// An account-level first-load record takes precedence. Otherwise the preference defaults
		// to true until clearFirstLoadFlag sets it to false.
		if (PluginRely.hasAccountFirstLoad()) {
			return false;
		}
		return SPHelperTemp.getInstance().getBoolean(FIRST_LOAD_PREF_KEY, true);
	}

}
