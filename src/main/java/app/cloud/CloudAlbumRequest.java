/*
 * Loads the user's cloud albums over a signed GET and delivers them to a PagedListCallback.
 * fetch() installs the HTTP listener and sends the URL from buildUrl(). A string response goes
 * through parseResponse, which reads the "body" array and builds albums with parseAlbums. Unlike
 * the byte-based requests, the response is plain text with no decoding step. cancel() aborts the
 * HTTP call and drops the client.
 */
package app.cloud;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudAlbum;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import account.login.AccountRequest;
import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import app.model.PagedListCallback;
import util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudAlbumRequest {
	public int type;
	public String cacheKey;
	public String requestTag;
	public String url;
	public HttpRequest httpClient;
	public PagedListCallback listener;

	public CloudAlbumRequest(PagedListCallback res, int type, String cacheKey,
			String requestTag, String url) {
		this.url = url;
		this.cacheKey = cacheKey;
		this.requestTag = requestTag;
		this.type = type;
		listener = res;
		httpClient = new HttpRequest();
	}

	private String buildUrl() {
		String url;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("usr", Account.getInstance().getUserName());
		// A fresh timestamp is added before signing, so each call to buildUrl yields a new
		// parameter set.
		params.put("timestamp", System.currentTimeMillis() + "");
		AccountRequest.signParams(params);
		// The parameters are joined after "&", so the base url is expected to already carry a
		// query string.
		url = this.url + "&" + Util.getUrledParamStr(params, "usr");
		url = URL.appendURLParam(url);
		return url;
	}

	private void parseResponse(String result) {
		try {
			if (!StringUtil.isBlank(result)) {

				LOG.I("Cloud", result);

				JSONObject jsonObj = new JSONObject(result);

				JSONArray arr = jsonObj.getJSONArray("body");

				int size = arr == null ? 0 : arr.length();
				LOG.I("LOG", "size:" + size);

				ArrayList<CloudAlbum> albums = null;
				if (size > 0) {
					// parseAlbums can still return an empty list when every entry is skipped. The
					// listener may therefore see either null or an empty list when there are no
					// albums.
					albums = parseAlbums(arr);
				}

				if (listener != null) {
					listener.onLoaded(type, albums, 0, 0);
				}

				return;

			}
		} catch (Exception e) {
			LOG.e(e);
		}
		if (listener != null) {
			listener.onError("云端书籍列表获取失败");
		}

	}

	public void fetch() {

		httpClient.setListener(new HttpEventListener() {

			@Override
			public void onHttpEvent(HttpEvent event, int what, Object obj) {
				// 0 为请求失败，5 为返回字符串数据
				switch (what) {
				case HttpEvent.EVENT_ERROR: {
					if (listener != null) {
						listener.onError("");
					}

				}
					break;
				case HttpEvent.EVENT_STRING: {
					String result = (String) obj;
					parseResponse(result);

				}
					break;
				}

			}

		});
		httpClient.getUrlString(buildUrl(), HttpRequest.CachePolicy.NET_ONLY.getValue(), 1);
	}

	public ArrayList<CloudAlbum> parseAlbums(JSONArray arr) {

		if (arr == null || arr.length() <= 0) {
			return null;
		}

		ArrayList<CloudAlbum> list = new ArrayList<CloudAlbum>();

		JSONObject jsonObject;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		int size = arr.length();

		for (int i = 0; i < size; i++) {
			try {
				jsonObject = arr.getJSONObject(i);

				// An id that is missing or not an integer throws here, and only this entry is
				// skipped; ids of zero or below are skipped quietly.
				int id = Integer.valueOf(jsonObject.getString("id"));

				if (id > 0) {
					CloudAlbum item = new CloudAlbum();
					item.id = Integer.valueOf(jsonObject.optString("id"));
					item.type = jsonObject
							.optInt("type");
					item.name = jsonObject
							.optString("name");
					item.author = jsonObject
							.optString("author");
					item.player = jsonObject
							.optString("player");
					// downloadTime is required and must match the pattern above. It is parsed in
					// the device's default time zone, and a mismatch skips just this entry.
					String t = jsonObject
							.getString("downloadTime");
					item.downloadTime = format.parse(t)
							.getTime();
					item.cover = jsonObject
							.optString("cover");
					// Both flags default to -1 when the server leaves them out.
					item.flagDel = jsonObject.optInt(
							"flagDel", -1);
					item.flagAsset = jsonObject.optInt(
							"flagAsset", -1);

					list.add(item);
				}
			} catch (Exception e) {
				LOG.e(e);
			}
		}

		return list;
	}

	public void cancel() {
		if (httpClient != null) {
			// Nulling the client after cancel keeps a second cancel() from calling into it again.
			httpClient.cancel();
			httpClient = null;
		}
	}

}
