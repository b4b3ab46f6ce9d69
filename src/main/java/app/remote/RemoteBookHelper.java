package app.remote;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/** What the app keeps beside a book file that is leaving the shelf. */
public final class RemoteBookHelper {

	private RemoteBookHelper() {
	}

	/** Drops the book's layout cache. */
	public static void release(String bookPath) {
		FILE.delete(PATH.getBookCachePathName(bookPath) + ".cache");
	}

	/** Drops the book's layout cache, and with deleteFile the book file too. */
	public static void deleteBook(String bookPath, boolean deleteFile) {
		release(bookPath);
		if (deleteFile) {
			FILE.delete(bookPath);
		}
	}
}
