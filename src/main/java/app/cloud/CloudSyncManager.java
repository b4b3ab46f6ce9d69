package app.cloud;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

/** Read-position sync of store books by store id (BookStore.update/restoreBook do it by shelf row id). */
public final class CloudSyncManager {
    private static final CloudSyncManager instance = new CloudSyncManager();

    public static CloudSyncManager getInstance() {
        return instance;
    }

    /** The book is left: its reading position goes into its shelf record (fetchProgress answers it). */
    public void uploadProgress(long bookId, String device, BookItem item) {
        if (item != null && item.mBookID == bookId) {
            DBAdapter.getInstance().updateBook(item);
        }
    }

    /** The position kept for the store book with this id, as one ReadProgress; onFailure(-1) without one. */
    public void fetchProgress(Object core, long bookId, SyncListener listener) {
        BookStore.answerPosition(bookId > 0 ? DBAdapter.getInstance().queryBookID((int) bookId) : null, listener);
    }
}
