package bookshelf;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * Records that a book was opened in the reader: its shelf record is read now, so the shelf lists
 * it among the recently read.
 */
public class BookOpenRecorder {
    private static final BookOpenRecorder INSTANCE = new BookOpenRecorder();

    public static BookOpenRecorder getInstance() {
        return INSTANCE;
    }

    public void record(int bookId) {
        DBAdapter.getInstance().updateReadTime(bookId, System.currentTimeMillis());
    }
}
