package app.cloud;

import android.os.Build;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;

import th.ReadProgress;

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
        BookItem item = bookId > 0 ? DBAdapter.getInstance().queryBookID((int) bookId) : null;
        if (item == null || item.mReadPosition == null) {
            listener.onFailure(-1);
            return;
        }
        ReadProgress p = new ReadProgress();
        p.position = item.mReadPosition;
        p.deviceName = Build.MODEL;
        p.lastUpdateDate = item.mReadTime;
        ArrayList<ReadProgress> list = new ArrayList<>();
        list.add(p);
        listener.onSuccess(list);
    }
}
