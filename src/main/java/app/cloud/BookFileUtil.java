package app.cloud;

import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.MD5;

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
}
