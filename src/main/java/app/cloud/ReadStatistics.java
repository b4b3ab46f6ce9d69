package app.cloud;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

import app.model.SyncRequestBody;
import app.sync.ReadingProgressBatch;

import java.util.ArrayList;
import java.util.List;

import note.Bookmark;
import store.IdeaStore;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds a user's upload entry of one book: its record and the notes picked by their ids. */
public class ReadStatistics {

	private final String user;

	public ReadStatistics(String user) {
		this.user = user;
	}

	public ReadingProgressBatch.BatchEntry buildEntry(List<Long> highlightIds, List<Long> markIds, List<Long> ideaIds,
			long bookId, String bookKey, BookItem opened) {
		BookItem item = opened != null && opened.mID == bookId ? opened : DBAdapter.getInstance().queryBook(bookId);
		SyncRequestBody.SyncBookEntry notes = new SyncRequestBody.SyncBookEntry();
		notes.bookId = bookKey;
		ArrayList<BookMark> marks = new ArrayList<BookMark>();
		for (BookMark m : DBAdapter.getInstance().queryBookMarksA(bookId)) {
			if (markIds.contains(m.mID)) {
				marks.add(m);
			}
		}
		ArrayList<BookHighLight> highlights = new ArrayList<BookHighLight>();
		for (long id : highlightIds) {
			BookHighLight h = DBAdapter.getInstance().queryHighLightByKeyID(id);
			if (h != null) {
				highlights.add(h);
			}
		}
		ArrayList<Bookmark> ideas = new ArrayList<Bookmark>();
		for (Bookmark b : IdeaStore.getInstance().queryByBookId(bookId)) {
			if (ideaIds.contains(b.id)) {
				ideas.add(b);
			}
		}
		ReadingProgressBatch.BatchEntry entry = new ReadingProgressBatch.BatchEntry();
		entry.user = user;
		try {
			entry.bookbase = new JSONObject().put("bookid", bookKey).put("name", item == null ? "" : item.mName)
					.put("type", item == null ? 0 : item.mType).put("readpostion", item == null ? "" : item.mReadPosition)
					.put("readpercent", item == null ? "0" : item.mReadPercent).put("updatetime", item == null ? 0 : item.mReadTime)
					.put("marknum", marks.size()).put("notenum", highlights.size()).put("noteScaleNum", ideas.size());
			entry.bookmarks = notes.toJson(marks);
			entry.booknotes = notes.toJson(highlights);
			entry.bookScaleNotes = notes.toJson(ideas);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return entry;
	}
}
