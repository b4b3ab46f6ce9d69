/*
 * Downloads the user's cloud book records with a plain byte GET and returns them sorted. From
 * RestoreRequest it keeps only the listener and failure path. execute() sends no body, and its own
 * parseResponse replaces onResponse, so there is no stale-response check or restore step.
 */
package app.cloud;

import com.torbedor.iReader.tools.LOG;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.model.BookRecord;
import app.util.BytesDecoder;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortedBookListRequest extends RestoreRequest {

	public SortedBookListRequest(String token, String url, String username) {
		super(token, url, username);
	}

	/**
	 * Only status "0" reaches onSuccess. Entries with bookType 0 are dropped and the rest are
	 * sorted with BookFileUtil's comparator. Other statuses give no callback; parse errors reach
	 * notifyFailure.
	 */
	private void parseResponse(byte[] responseBody) {
		try {
			// The reply is BytesDecoder-encoded, so it is decoded before being read as UTF-8 JSON.
			byte[] data = BytesDecoder.decode(responseBody);
			String result = new String(data, "UTF-8");

			JSONObject json = new JSONObject(result);
			String status = json.optString("status", "");
			if (status.equals("0")) {
				JSONArray array = json.optJSONArray("res");
				int count = array == null ? 0 : array.length();
				ArrayList<BookRecord> books = new ArrayList<BookRecord>();
				for (int i = 0; i < count; ++i) {
					JSONObject elem = array.getJSONObject(i);
					BookRecord book = new BookRecord();
					book.parse(elem);
					if (book.bookType != 0) {
						books.add(book);
					}
				}
				// Lists of zero or one book need no sort.
				if (books.size() > 1) {
					Collections.sort(books, BookFileUtil.getComparator());
				}
				if (listener != null) {
					listener.onSuccess(books);
				}
			}
		} catch (Exception e) {
			LOG.e(e);
			notifyFailure(0);
		}
	}

	@Override
	public void execute() {

		httpRequest.setListener(new HttpEventListener() {

			@Override
			public void onHttpEvent(HttpEvent event, int what, Object result) {
				// 0 为请求失败，6 为返回字节数据
				switch (what) {
				case HttpEvent.EVENT_BYTES: {
					byte[] response = (byte[]) result;
					parseResponse(response);
				}
					break;
				case HttpEvent.EVENT_ERROR: {
					// Network failures pass the error event code rather than 0.
					notifyFailure(what);

				}
					break;
				}
			}

		});

		httpRequest.requestBytes(url);
	}

	@Override
	public void notifyFailure(int code) {

		if (listener != null) {
			listener.onFail(code);
		}
	}
}
