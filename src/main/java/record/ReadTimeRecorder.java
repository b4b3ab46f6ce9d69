package record;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * Keys of a book's download tasks (book file, chapter pack, bought pack) and whether the book
 * has its record in the book list.
 */
public class ReadTimeRecorder {
    public static String getDownloadKey(String bookId) {
        return "book_" + bookId;
    }

    public static String getChapPackKey(String bookId) {
        return "chap_pack_" + bookId;
    }

    public static String getPackDownloadPurchasedKey(String bookId) {
        return "pack_purchased_" + bookId;
    }

    /** The book was read until now: its list row takes this time as the last read. */
    public static void record(int bookId) {
        DBAdapter.getInstance().updateReadTime(bookId, System.currentTimeMillis());
    }

    /** The book being read aloud is opened again: it goes back to its listening page. */
    public static void openBook(String path, int bookId, int chapterId, boolean onlineRead) {
        record(bookId);
        reader.BookOpener.openTtsChapter(path, bookId, chapterId, onlineRead);
    }

    /** The book's list row forgets when it was last read. */
    public static void clear(int bookId) {
        DBAdapter.getInstance().updateReadTime(bookId, 0);
    }

    public static boolean hasRecord(int bookId) {
        return DBAdapter.getInstance().isBookExitByBookId(bookId);
    }
}
