/*
 * Asks the server to delete cloud books: either one book with its unique-check strings, or a batch
 * of ids. execute() picks the mode from the fields the constructor filled. It builds the JSON body
 * by string concatenation, encodes it with BytesDecoder and posts it. The reply is read as status
 * JSON and reported to the inherited listener.
 */
package app.cloud;

import com.torbedor.iReader.tools.LOG;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.util.BytesDecoder;
import util.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class DeleteBooksRequest extends BaseRequest {

	/** 书籍类型 */
	public int type;
	public String bookId;
	public ArrayList<String> uniqueChecks;
	public ArrayList<String> bookIds;

	/** 删除一个 */
	public DeleteBooksRequest(int type, String bookId,
			ArrayList<String> uniqueChecks, String url, String username,
			String token) {
		super(null, url, username, token);
		this.uniqueChecks = uniqueChecks;
		this.type = type;
		this.bookId = bookId;
		this.bookIds = null;
	}

	/**
	 * The batch form leaves uniqueChecks null, so every item is sent with an empty "uniquecheks"
	 * array.
	 */
	public DeleteBooksRequest(int type, ArrayList<String> bookIds, String url,
			String username, String token) {
		super(null, url, username, token);
		this.type = type;
		this.bookIds = bookIds;
		this.bookId = "";
		this.uniqueChecks = null;
	}

	private void parseResponse(byte[] responseBody) {
		try {
			// The reply is read as plain UTF-8 with no BytesDecoder step, unlike the request body.
			String result = new String(responseBody, "UTF-8");

			try {
				JSONObject json = new JSONObject(result);
				String status = json.optString("status", "");
				json.optString("msg", "");
				// Only status "0" counts as success. Any other value, including a missing one,
				// calls onFail(0), while a reply that is not JSON reaches no callback.
				if (status.equals("0")) {
					if (listener != null) {
						listener.onSuccess(null);
					}
				} else {
					if (listener != null) {
						listener.onFail(0);
					}
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}

	}

	private String buildSingleDelete(String bookId) {
		String deletes = buildItem(bookId);
		return wrapDeleteBody(deletes);

	}

	/**
	 * Produces {"usr":"…","rgt":"…","delItems":[…]}, using the username and token held by
	 * BaseRequest.
	 */
	private String wrapDeleteBody(String deletes) {
		StringBuilder json = new StringBuilder();

		json.append("{");

		json.append("\"usr\":\"").append(username).append("\"");
		json.append(",");
		json.append("\"rgt\":\"").append(token).append("\"");
		json.append(",");

		json.append("\"delItems\":[").append(deletes).append("]");
		json.append("}");
		return json.toString();
	}

	private String buildBatchDelete() {
		StringBuilder items = new StringBuilder();

		int size = bookIds == null ? 0 : bookIds.size();
		for (int i = 0; i < size; i++) {

			items.append(buildItem(bookIds.get(i)));

			// 最后一项不要逗号
			if (i < size - 1) {
				items.append(',');
			}

		}

		return wrapDeleteBody(items.toString());
	}

	private String buildItem(String bookId) {

		StringBuilder info = new StringBuilder();

		info.append("{");
		// type is written unquoted as a number, while bookid is quoted as a string.
		info.append("\"type\":" + type + "").append(",");
		info.append("\"bookid\":\"" + bookId + "\"");

		String uniqueCheks = buildUniqueChecks();

		info.append(",").append("\"uniquecheks\":" + uniqueCheks);

		info.append("}");

		return info.toString();
	}

	private String buildUniqueChecks() {
		StringBuilder checks = new StringBuilder();
		int size = uniqueChecks == null ? 0 : uniqueChecks.size();
		checks.append('[');
		for (int i = 0; i < size; i++) {
			checks.append("\"").append(uniqueChecks.get(i)).append("\"");

			if (i < size - 1) {
				checks.append(',');
			}
		}
		checks.append(']');
		return checks.toString();
	}

	@Override
	public void execute() {

		int size = bookIds == null ? 0 : bookIds.size();

		String json = "";

		// If bookId is set and the list is non-empty, or neither is set, json stays empty, so
		// nothing is sent and no callback fires.
		if (!StringUtil.isEmpty(bookId) && size == 0) {

			// 单个删除
			json = buildSingleDelete(bookId);
		} else if (StringUtil.isEmpty(bookId) && size != 0) {
			// 批量删除
			json = buildBatchDelete();
		}
		LOG.I("Cloud", "Delete:" + json);

		if (StringUtil.isEmpty(json)) {
			return;
		}

		byte[] data = null;

		try {
			data = json.getBytes("UTF-8");
			data = BytesDecoder.encode(data);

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
						if (listener != null) {
							// what here is the error event code itself, not a server status.
							listener.onFail(what);
						}

					}
					}
				}
			});

			httpRequest.postBytes(url, data);
		} catch (Exception e) {
		}
	}

}
