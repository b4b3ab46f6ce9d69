package app.model;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.iReader.read.Book.BookHighLight;

import app.cloud.BookFileUtil;

import java.util.List;

import note.Bookmark;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端恢复请求的内容：用户、token，和一本书的书签、划线、想法及它们的 MD5
 */
public class SyncRequestBody {
	public String userName;
	public String token;
	public SyncBookEntry book;

	public static class SyncBookEntry {
		public String bookId;
		public List<BookMark> marks;
		public List<BookHighLight> notes;
		public List<Bookmark> scaleNotes;
		public String marksMd5;
		public String notesMd5;
		public String scaleNotesMd5;

		/** 书签、划线、想法各按恢复时读取的键写出 */
		public JSONArray toJson(List<?> items) throws JSONException {
			JSONArray array = new JSONArray();
			for (int i = 0; items != null && i < items.size(); i++) {
				Object o = items.get(i);
				JSONObject json;
				if (o instanceof BookMark) {
					BookMark m = (BookMark) o;
					json = new JSONObject().put("uniquecheck", BookFileUtil.getMarkUnique(bookId, m.mPositon))
							.put("marksummary", m.mSummary).put("markpostion", m.mPositon)
							.put("markpercent", String.valueOf(m.mPercent)).put("markstyle", m.mStyle)
							.put("marktime", m.mDate);
				} else if (o instanceof Bookmark) {
					json = ((Bookmark) o).getJSONObject();
				} else {
					BookHighLight h = (BookHighLight) o;
					json = new JSONObject().put("uniquecheck", BookFileUtil.getHighlightUnique(bookId, h.positionS, h.positionE))
							.put("color", h.color).put("summary", h.summary).put("remark", h.remark)
							.put("positionstart", h.positionS).put("positionend", h.positionE)
							.put("positionstartl", h.positionSL).put("positionendl", h.positionEL).put("marktime", h.style);
					if (h.mIdea != null) {
						json.put("notesType", h.mIdea.notesType).put("chapterId", h.mIdea.chapterId)
								.put("paragraphId", h.mIdea.paragraphId).put("paragraphOffset", h.mIdea.paragraphOffset);
					}
				}
				array.put(json);
			}
			return array;
		}
	}

	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject().put("usr", userName).put("rgt", token);
		if (book != null) {
			json.put("book", new JSONObject().put("bookid", book.bookId)
					.put("bookmarks", book.toJson(book.marks)).put("booknotes", book.toJson(book.notes))
					.put("bookScaleNotes", book.toJson(book.scaleNotes)).put("marksMd5", book.marksMd5)
					.put("notesMd5", book.notesMd5).put("scaleNotesMd5", book.scaleNotesMd5));
		}
		return json;
	}
}
