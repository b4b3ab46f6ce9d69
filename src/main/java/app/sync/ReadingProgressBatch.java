package app.sync;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 一次上传的书：每本书的基本信息和要上传的书签、划线、想法 */
public class ReadingProgressBatch {

	public static class BatchEntry {
		public String user;
		public JSONObject bookbase;
		public JSONArray bookmarks;
		public JSONArray booknotes;
		public JSONArray bookScaleNotes;
	}

	private ArrayList<BatchEntry> entries;

	public void setEntries(ArrayList<BatchEntry> entries) {
		this.entries = entries;
	}

	/** {"usr":…,"books":[{"bookbase":…,"bookmarks":[…],"booknotes":[…],"bookScaleNotes":[…]}]} */
	public JSONObject getJSONObject() throws JSONException {
		JSONArray books = new JSONArray();
		String user = null;
		for (int i = 0; entries != null && i < entries.size(); i++) {
			BatchEntry e = entries.get(i);
			user = e.user;
			books.put(new JSONObject().put("bookbase", e.bookbase).put("bookmarks", e.bookmarks)
					.put("booknotes", e.booknotes).put("bookScaleNotes", e.bookScaleNotes));
		}
		return new JSONObject().put("usr", user).put("books", books);
	}
}
