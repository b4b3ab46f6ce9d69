/*
 * Uploads one highlight note or one layout bookmark, together with its book's summary, to the sync
 * endpoint. execute() builds the book object and adds either a "booknotes" entry from
 * buildNoteJson or a "bookScaleNotes" entry from the bookmark's own JSON. It wraps the result with
 * the user name and token under "books", encodes it with BytesDecoder and posts it. The installed
 * listener is empty, so no result or error reaches any callback.
 */
package app.cloud;

import com.torbedor.iReader.read.Book.BookHighLight;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.model.BookRecord;
import note.Bookmark;
import note.Note2;
import app.util.BytesDecoder;
import util.StringUtil;

import org.json.JSONObject;

public class UploadNotesRequest extends BookSyncTask {

	/**
	 * Set by the caller before execute(); when it is null, org.json's put leaves the "deviceName"
	 * key out.
	 */
	public String deviceName;
	public Note2 highlight;
	public BookRecord bookRecord;

	public UploadNotesRequest(BookRecord book, Note2 highlight, String url,
			String usr, String rgt, String tag) {
		super(null, url, usr, rgt, tag, null);
		this.highlight = highlight;
		this.bookRecord = book;
	}

	private String buildBookJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("name", bookRecord.name);
			object.put("type", bookRecord.type);
			object.put("readpostion", bookRecord.readPosition);
			object.put("readpercent", bookRecord.readPercent);
			object.put("bookid", bookRecord.bookId);
			object.put("updatetime", bookRecord.updateTime);
			object.put("marknum", bookRecord.markNum);
			object.put("notenum", bookRecord.noteNum);
			object.put("noteScaleNum", bookRecord.noteScaleNum);
			object.put("deviceName", deviceName);

		} catch (Exception e) {
		}

		// A failing put is swallowed, so the keys added before it are still returned.
		return object.toString();
	}

	// 转义 JSON 字符串中的特殊字符
	private static String escapeJson(String text) {
		String quoted = JSONObject.quote(text);
		// quote() escapes the text and wraps it in quotes; the substring drops those two quotes.
		// So a"b becomes a\"b, ready to sit inside the quotes the caller already wrote.
		return quoted.substring(1, quoted.length() - 1);
	}

	private String buildNoteJson() {
		long currentTime = System.currentTimeMillis();
		StringBuilder json = new StringBuilder();
		json.append('{');
		json.append("\"").append("uniquecheck").append("\"").append(":")
				.append("\"")
				.append(BookFileUtil.getHighlightUnique(bookRecord.bookId, highlight.positionS, highlight.positionE))
				.append("\",");

		// style and marktime share the same currentTime value, taken at the start of this method.
		json.append("\"").append("style").append("\"").append(":")
				.append(currentTime).append(",");

		// Only called from execute's BookHighLight branch, which is what makes this cast hold.
		// mIdea must also be non-null for the notesType read below.
		BookHighLight highlightEx = (BookHighLight) highlight;
		json.append("\"").append("color").append("\"").append(":").append(highlightEx.color)
				.append(",");
		json.append("\"").append("summary").append("\"").append(":")
				.append("\"");
		if (StringUtil.isEmpty(highlight.summary)) {
			json.append("");
		} else {
			json.append(escapeJson(highlight.summary));
		}
		json.append("\",");

		// A null remark is sent as the fixed placeholder string below, while an empty remark is
		// sent as an empty string.
		if (highlight.remark != null) {
			json.append("\"").append("remark").append("\"").append(":")
					.append("\"");
			json.append(escapeJson(highlight.remark)).append("\",");
		} else {
			json.append("\"").append("remark").append("\"").append(":")
					.append("\"");
			String placeholder = "1234@5678&0000";
			json.append(placeholder).append("\",");
		}

		// The int positions go out as quoted strings, while the long forms below are unquoted
		// numbers.
		json.append("\"").append("positionstart").append("\"").append(":")
				.append("\"");
		json.append(highlight.positionS).append("\",");

		json.append("\"").append("notesType").append("\"").append(":")
				.append("\"");

		json.append(highlightEx.mIdea.notesType).append("\",");

		json.append("\"").append("positionend").append("\"").append(":")
				.append("\"");
		json.append(highlight.positionE).append("\",");

		long startL = highlightEx.positionSL;

		long endL = highlightEx.positionEL;

		json.append("\"").append("positionstartl").append("\"").append(":");
		json.append(startL).append(",");

		json.append("\"").append("positionendl").append("\"").append(":");
		json.append(endL).append(",");

		json.append("\"").append("marktime").append("\"").append(":");
		json.append(currentTime);
		json.append('}');

		return json.toString();
	}

	@Override
	public void execute() {

		// 上传一个书本信息
		StringBuilder json = new StringBuilder();

		json.append('{');

		// 书本信息
		json.append("\"").append("bookbase").append("\"").append(":");
		json.append(buildBookJson()).append(",");

		// bookmarks is always an empty array in this request.
		json.append("\"").append("bookmarks").append("\"").append(":");
		json.append('[');
		json.append(']');

		json.append(",");
		// The name of the note list field depends on the runtime type, and each branch also closes
		// the book object.
		if (highlight instanceof BookHighLight) {
			// 书籍笔记
			json.append("\"").append("booknotes").append("\"").append(":");
			json.append('[');
			json.append(buildNoteJson());
			json.append(']');

			json.append('}');
		} else if (highlight instanceof Bookmark) {
			// 版式笔记
			json.append("\"").append("bookScaleNotes").append("\"")
					.append(":");
			json.append('[');
			Bookmark bookmark = (Bookmark) highlight;
			// A layout bookmark serializes itself, so its fields do not pass through
			// buildNoteJson.
			String noteJson = bookmark.getJSONObject().toString();
			json.append(noteJson);
			json.append(']');
			json.append('}');
		}

		byte[] data = null;

		try {
			String v = json.toString();

			StringBuilder body = new StringBuilder();

			body.append('{');

			body.append("\"").append("usr").append("\"").append(":")
					.append("\"").append(username).append("\",");

			body.append("\"").append("rgt").append("\"").append(":")
					.append("\"").append(token).append("\",");

			// The single book object is wrapped in a one-element "books" array.
			body.append("\"").append("books").append("\"").append(":").append("[").append(v)
					.append("]");

			body.append("}");
			String json_s = body.toString();

			data = json_s.getBytes("UTF-8");
			data = BytesDecoder.encode(data);

			httpRequest.setListener(new HttpEventListener() {

				@Override
				public void onHttpEvent(HttpEvent event, int what, Object result) {
				}

			});

			// 发送同步请求
			httpRequest.postBytes(url, data);
		} catch (Exception e) {
		}
	}
}
