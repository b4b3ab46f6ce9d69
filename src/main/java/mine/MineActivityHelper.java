/*
 * Keeps the latest entry named "活动" from a discover feed in SPHelperTemp storage, as a version, a
 * description and a URL. fetchActivity requests the feed while a static fetching flag blocks
 * overlapping requests. It parses a string reply into storage and forwards every HTTP event to the
 * caller's listener. When the stored activity changes, message 910031 is sent through APP, and
 * getActBundle reads the stored values back.
 */
package mine;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import discover.DiscoverConstants;
import discover.DiscoverData;
import discover.DiscoverItem;
import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

/**
 * 我的活动信息辅助类
 */

public class MineActivityHelper {

	// 最新一条活动的version
	public static final String ACT_VERSION_KEY = "mineActVersion";

	/**
	 * Description text; an empty string means there is nothing new to show.
	 */
	public static final String ACT_DESC_KEY = "mineActDesc";

	public static final String ACT_URL_KEY = "mineActUrl";

	// 我的界面活动菜单红点
	public static final String ACT_RED_POINT_KEY = "sp_key_act_menu_red_point_config";

	/**
	 * Set when a request starts and cleared only by a string or error event.
	 */
	public static boolean fetching;

	/**
	 * Clears the description, then sends the same message as notifyActChanged.
	 */
	public static void resetActState() {
		clearActDesc();
		APP.sendMessage(910031, null);
	}

	public static void clearActDesc() {
		SPHelperTemp.getInstance().setString(ACT_DESC_KEY, "");
	}

	public static boolean setFetching(boolean b) {
		return fetching = b;
	}

	/**
	 * 拉取我的活动指定接口
	 */
	public static void fetchActivity(final PluginRely.IPluginHttpListener listener, final Object... args) {
		// A call made while a request is pending is ignored, and its listener is never called.
		if (fetching) {
			return;
		}
		setFetching(true);
		final HttpRequest httpRequest = new HttpRequest();
		httpRequest.setOnHttpEventListener(new HttpEventListener() {
			@Override
			public void onHttpEvent(HttpEvent event, int tag, Object param) {
				switch (tag) {
				case HttpEvent.EVENT_STRING:
					MineActivityHelper.setFetching(false);
					MineActivityHelper.parseActivity((String) param, false);
					break;
				case HttpEvent.EVENT_ERROR:
					MineActivityHelper.setFetching(false);
					break;
				default:
					break;
				}
				// Every event is forwarded with the caller's args, including events that leave the
				// fetching flag set.
				if (listener != null) {
					listener.onHttpEvent(tag, param, args);
				}
			}
		});
		httpRequest.request(getActUrl(), 2, 1);
	}

	/**
	 * 解析活动内容
	 */
	public static boolean parseActivity(String jsonStr, boolean cache) {
		return parseActJson(jsonStr, cache);
	}

	public static Bundle getActBundle() {
		int version = SPHelperTemp.getInstance().getInt(ACT_VERSION_KEY, -1);
		String defDesc = "";
		String defUrl = "";
		String desc = SPHelperTemp.getInstance().getString(ACT_DESC_KEY, defDesc);
		String taskUrl = SPHelperTemp.getInstance().getString(ACT_URL_KEY, defUrl);

		// -1 means no activity has been stored, so no Bundle is built.
		if (version == -1) {
			return null;
		}
		Bundle b = new Bundle();
		b.putString("url", taskUrl);
		b.putString("desc", desc);
		// hasNew is true exactly when a non-empty description is stored.
		b.putBoolean("hasNew", !TextUtils.isEmpty(desc));
		return b;
	}

	public static String getActUrl() {
		return URL.appendURLParamNoSign(DiscoverConstants.DISCOVER_URL + "&type=2");
	}

	public static boolean hasActRedPoint() {
		return SPHelperTemp.getInstance().getBoolean(ACT_RED_POINT_KEY, false);
	}

	public static boolean isNewerActivity(DiscoverItem mineActivity) {
		int version = SPHelperTemp.getInstance().getInt(ACT_VERSION_KEY, -1);
		// With a stored version of 3, an item with version 5 is newer and one with version 3 is
		// not. An item version of 0, or no stored version (-1), always counts as newer.
		return (mineActivity.info.version == 0 || version == -1 || mineActivity.info.version > version);
	}

	public static void notifyActChanged() {
		APP.sendMessage(910031, null);
	}

	public static boolean parseActJson(String jsonStr, boolean cache) {
		try {
			DiscoverData discoverItems = new DiscoverData(jsonStr);
			// An empty feed resets all three stored values, then notifies.
			if (discoverItems.items.size() == 0) {
				SPHelperTemp.getInstance().setInt(ACT_VERSION_KEY, -1);
				SPHelperTemp.getInstance().setString(ACT_URL_KEY, "");
				SPHelperTemp.getInstance().setString(ACT_DESC_KEY, "");
				notifyActChanged();
				return true;
			}
			for (int i = 0; i < discoverItems.items.size(); i++) {
				DiscoverItem item = discoverItems.items.get(i);
				// Only non-null items named exactly "活动" that carry info are processed.
				if (item == null || TextUtils.isEmpty(item.name) || !item.name.equals("活动") || item.info == null) {
					continue;
				}
				// 与上一次不一致，取代上一条活动
				if (isNewerActivity(item)) {
					if (!TextUtils.isEmpty(item.info.desc)) {
						SPHelperTemp.getInstance().setString(ACT_DESC_KEY, item.info.desc);
					} else {
						SPHelperTemp.getInstance().setString(ACT_DESC_KEY, "");
					}
					notifyActChanged();
				} else {
					// 已有desc展示且新活动有desc时，更新desc
					if (!TextUtils.isEmpty(SPHelperTemp.getInstance().getString(ACT_DESC_KEY, ""))
							&& !TextUtils.isEmpty(item.info.desc)) {
						SPHelperTemp.getInstance().setString(ACT_DESC_KEY, item.info.desc);
					}
				}
				// The version is stored for each matching item, so the last one in the feed wins.
				// The URL is kept unless the item's is empty.
				SPHelperTemp.getInstance().setInt(ACT_VERSION_KEY, item.info.version);
				if (!TextUtils.isEmpty(item.url)) {
					SPHelperTemp.getInstance().setString(ACT_URL_KEY, item.url);
				}
			}
			return true;
		} catch (JSONCodeException e) {
			LOG.E("log", e.getMessage());
			// A toast appears only for live replies, never for cached ones.
			if (!cache) {
				APP.showToast(e.getMessage());
			}
		} catch (Exception ex) {
			LOG.E("log", ex.getMessage());
		}
		return false;
	}
}
