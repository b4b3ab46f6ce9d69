package app.cloud;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import app.model.BookRecord;
import app.model.ReadingProgress;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A book read back from a cloud restore answer: its record, where this device's later reading
 * wins over the cloud's position; marks and highlights are counted here, read in AnnotationParser.
 */
public class RestoredBook {

	public BookRecord book;
	public boolean isNetRestore;

	public void restore(Map<String, ReadingProgress> local, JSONObject res, boolean isNetRestore, LayoutCore core) {
		this.isNetRestore = isNetRestore;
		book = new BookRecord();
		book.parse(res.optJSONObject("bookbase"));
		ReadingProgress progress = local == null ? null : local.get(book.bookId);
		if (progress != null && progress.readTime > book.updateTime) {
			book.readPosition = progress.readPosition;
			book.readPercent = progress.readPercent;
			book.updateTime = progress.readTime;
		}
		parseMarks(res.optJSONArray("bookmarks"));
		parseHighlights(res.optJSONArray("booknotes"));
	}

	public void parseMarks(JSONArray marks) {
		book.markNum = marks == null ? 0 : marks.length();
	}

	public void parseHighlights(JSONArray notes) {
		book.noteNum = notes == null ? 0 : notes.length();
	}
}
