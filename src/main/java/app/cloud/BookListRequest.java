/*
 * Fetches the cloud book list as encoded bytes and hands the parsed books to a PagedListCallback,
 * together with the type given at construction. The HTTP listener reads the callback field when
 * each event arrives, so setListener can swap it before the response comes back.
 */
package app.cloud;

import com.torbedor.iReader.tools.LOG;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.model.AlreBex;
import app.model.PagedListCallback;
import app.util.BytesDecoder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListRequest extends BaseRequest {

	public int type;
	public int total;
	public PagedListCallback callback;

	public BookListRequest(PagedListCallback callback, int type,
			String url, String usrName, String token) {
		super(null, url, usrName, token);
		this.type = type;
		this.callback = callback;
	}

	private void parseResponse(byte[] responseBody) {
		// A response for a request that is no longer current is dropped without any callback.
		if (!isRequestCurrent()) {
			return;
		}

		try {
			if (responseBody != null && responseBody.length > 0) {

				byte[] data = BytesDecoder.decode(responseBody);

				String result = new String(data, "UTF-8");

				LOG.I("Cloud", result);

				JSONObject jsonObj = new JSONObject(result);

				JSONObject resObj = jsonObj.optJSONObject("res");
				// A missing "res" object makes this throw; the catch then reports the error
				// message below.
				JSONArray arr = resObj.getJSONArray("bookList");

				int size = arr == null ? 0 : arr.length();
				LOG.I("LOG", "size:" + size);

				ArrayList<AlreBex> books = null;
				// An empty "bookList" is reported as loaded with a null list, not as an error.
				if (size > 0) {
					books = BookFileUtil.parseBooks(arr);
				}

				if (callback != null) {
					callback.onLoaded(type, books, 0, 0);
				}

				return;

			}
		} catch (Exception e) {
			LOG.e(e);
		}
		if (callback != null) {
			callback.onError("云端书籍列表获取失败");
		}

	}

	@Override
	public void execute() {
		httpRequest.setListener(new HttpEventListener() {

			@Override
			public void onHttpEvent(HttpEvent event, int what, Object result) {
				// 0 为请求失败，6 为返回字节数据
				switch (what) {
				case HttpEvent.EVENT_ERROR: {
					if (callback != null) {
						// Network failures report an empty message, while parse failures pass a
						// text.
						callback.onError("");
					}

				}
					break;
				case HttpEvent.EVENT_BYTES: {
					parseResponse((byte[]) result);

				}
					break;
				}

			}

		});
		httpRequest.requestBytes(url);

	}

	public void setListener(PagedListCallback callback) {
		this.callback = callback;
	}
}
