package app.cloud;

import com.torbedor.iReader.read.Book.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.MD5;

import app.model.AlreBex;
import app.model.BookRecord;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/** Keys the cloud knows a book and its notes by. */
public final class BookFileUtil {

	/** A store book by its store id, a local file by the MD5 of its path; "" without either. */
	public static String getFileUnique(BookItem item) {
		if (item == null) {
			return "";
		}
		if (item.mBookID > 0) {
			return String.valueOf(item.mBookID);
		}
		return item.mFile == null ? "" : MD5.md5(item.mFile);
	}

	/** A highlight: the book key, '_', then its start and end positions (as DBAdapter.queryHighLightByUnique reads it). */
	public static String getHighlightUnique(String fileUnique, String positionS, String positionE) {
		return fileUnique + "_" + positionS + positionE;
	}

	public static String getMarkUnique(String fileUnique, String position) {
		return fileUnique + "_" + position;
	}

	/** A cloud list entry; null without a book id. */
	public static AlreBex parseBook(JSONObject json) {
		String id = json == null ? "" : json.optString("bookId", "");
		if (id.isEmpty()) {
			return null;
		}
		AlreBex book = new AlreBex();
		book.bookId = id;
		book.bookName = json.optString("bookName", "");
		book.bookType = json.optInt("bookType");
		book.fileId = json.optString("fileId", null);
		book.fileSize = json.optInt("fileSize");
		return book;
	}

	public static ArrayList<AlreBex> parseBooks(JSONArray array) {
		ArrayList<AlreBex> books = new ArrayList<AlreBex>();
		for (int i = 0; array != null && i < array.length(); i++) {
			AlreBex book = parseBook(array.optJSONObject(i));
			if (book != null) {
				books.add(book);
			}
		}
		return books;
	}

	/** Cloud books by name. */
	public static Comparator<AlreBex> getBookComparator() {
		return new Comparator<AlreBex>() {
			@Override
			public int compare(AlreBex a, AlreBex b) {
				return String.valueOf(a.bookName).compareTo(String.valueOf(b.bookName));
			}
		};
	}

	/** Book records, the latest updated first. */
	public static Comparator<BookRecord> getComparator() {
		return new Comparator<BookRecord>() {
			@Override
			public int compare(BookRecord a, BookRecord b) {
				return Long.compare(b.updateTime, a.updateTime);
			}
		};
	}

	/** Highlights in reading order. */
	public static Comparator<BookHighLight> getHighlightComparator() {
		return new Comparator<BookHighLight>() {
			@Override
			public int compare(BookHighLight a, BookHighLight b) {
				return Long.compare(a.positionSL, b.positionSL);
			}
		};
	}
}
