package app.cloud;

import android.database.Cursor;
import android.os.Build;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.List;

import bookdata.BookInfo2;
import bookdata.PagedListCallback;
import th.ReadProgress;

/** The shelf's store books (those with a store id, audio books aside), most recently read first, by pages from 1. */
public final class BookStore {
    public static final int PAGE_SIZE = 20;
    private static final BookStore instance = new BookStore();

    public static BookStore getInstance() {
        return instance;
    }

    public void loadBooks(PagedListCallback<BookInfo2> callback, int page) {
        List<BookInfo2> all = new ArrayList<>();
        try (Cursor c = DBAdapter.getInstance().queryBooks("type != 26 and bookid != 0", "readlasttime desc")) {
            while (c.moveToNext()) {
                BookInfo2 b = new BookInfo2();
                b.bookId = c.getString(c.getColumnIndex("bookid"));
                b.name = c.getString(c.getColumnIndex("name"));
                b.author = c.getString(c.getColumnIndex("author"));
                all.add(b);
            }
        } catch (RuntimeException e) {
            callback.onError(String.valueOf(e.getMessage()));
            return;
        }
        int start = Math.max(0, (page - 1) * PAGE_SIZE);
        List<BookInfo2> data = start >= all.size() ? new ArrayList<BookInfo2>()
                : new ArrayList<>(all.subList(start, Math.min(all.size(), start + PAGE_SIZE)));
        callback.onResult(all.size(), data, start, PAGE_SIZE);
    }

    /** The book is left: its reading position goes into its shelf record (restoreBook answers it). */
    public void update(long id, String device, BookItem item) {
        if (item != null && item.mID == id) {
            DBAdapter.getInstance().updateBook(item);
        }
    }

    /**
     * The reading position kept in the shelf record with this row id (the shelf sync writes the
     * cloud's position there), answered as one ReadProgress; onFailure(-1) without a record.
     */
    public void restoreBook(LayoutCore core, long id, SyncListener listener) {
        answerPosition(DBAdapter.getInstance().queryBook(id), listener);
    }

    /** The book's kept reading position as one ReadProgress; onFailure(-1) without one. */
    static void answerPosition(BookItem item, SyncListener listener) {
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

    /** Notes deleted on this device, by kind (1 bookmark, 2 highlight) and book file, kept for the notes cloud upload. */
    private final java.util.Map<String, java.util.Set<String>> deletedNodes = new java.util.HashMap<>();

    public synchronized void deleteNodes(int type, String bookUnique, List<String> uniques) {
        String key = type + "_" + bookUnique;
        if (!deletedNodes.containsKey(key)) {
            deletedNodes.put(key, new java.util.HashSet<String>());
        }
        deletedNodes.get(key).addAll(uniques);
    }

    /** The book's notes of that kind are now these: none of them counts as deleted any more. */
    public synchronized void clearNodes(String bookUnique, int type, List<String> uniques) {
        java.util.Set<String> deleted = deletedNodes.get(type + "_" + bookUnique);
        if (deleted != null) {
            deleted.removeAll(uniques);
        }
    }

    /** The notes of this book (any kind) deleted here and not yet sent to the cloud. */
    public synchronized ArrayList<String> getPendingKeys(String bookUnique) {
        ArrayList<String> keys = new ArrayList<>();
        for (java.util.Map.Entry<String, java.util.Set<String>> e : deletedNodes.entrySet()) {
            if (e.getKey().endsWith("_" + bookUnique)) {
                keys.addAll(e.getValue());
            }
        }
        return keys;
    }

    /** The book's pending deletions are sent: none is kept any more. */
    public synchronized void clear(String bookUnique) {
        deletedNodes.keySet().removeIf(k -> k.endsWith("_" + bookUnique));
    }

    /** An edited note goes to the cloud with its book's record, tagged with this device. */
    public void updateNote(widget.BookNotePresenter.BookInfo info, note.Note2 note, String device) {
        app.model.BookRecord record = new app.model.BookRecord();
        record.bookId = info.bookId;
        record.name = info.bookName;
        record.noteNum = info.highlightCount;
        record.noteScaleNum = info.ideaCount;
        record.updateTime = System.currentTimeMillis();
        String user = com.torbedor.iReader.account.Account.getInstance().getUserName();
        UploadNotesRequest request = new UploadNotesRequest(record, note, com.torbedor.iReader.app.URL.URL_CLOUD_NOTES_UPLOAD,
                user, com.torbedor.iReader.account.Account.getInstance().getSessionId(), user);
        request.deviceName = device;
        request.execute();
    }
}
