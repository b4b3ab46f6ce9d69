package update;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Whether the reader is told of new chapters of a book, kept per book.
 */
public class BookUpdateStore {
    public static void setUpdateNotify(String bookId, boolean notify) {
        SPHelper.getInstance().setBoolean("update_notify_" + bookId, notify);
    }

    public static boolean isUpdateNotify(String bookId) {
        return SPHelper.getInstance().getBoolean("update_notify_" + bookId, false);
    }
}
