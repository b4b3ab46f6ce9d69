package util;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * The shelf record of a book file.
 */
public class BookUtil {
    /** The record of the file at path; null when the shelf has none. */
    public static BookItem parseBook(String path) {
        return path == null ? null : DBAdapter.getInstance().queryBook(path);
    }
}
