package app.download.fee;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * 读完记录：读到最后一章时记下，书架据此显示“已读完”
 */
public class ReadRecordManager {
    private static volatile ReadRecordManager sInstance;

    public static ReadRecordManager getInstance() {
        if (sInstance == null) {
            synchronized (ReadRecordManager.class) {
                if (sInstance == null) {
                    sInstance = new ReadRecordManager();
                }
            }
        }
        return sInstance;
    }

    private static String key(int bookId, String bookName) {
        return "read_record_" + (bookId > 0 ? String.valueOf(bookId) : String.valueOf(bookName));
    }

    /**
     * 这本书是否有读完记录（本地书按书名）
     */
    public boolean hasReadRecord(int bookId, String bookName) {
        return SPHelper.getInstance().getBoolean(key(bookId, bookName), false);
    }

    /** The reader closes: the records kept so far reach the disk now. */
    public static void flush() {
        SPHelper.getInstance().flush();
    }

    /** Forgets the book's read-to-end record (a store book, by id). */
    public void clearByBookId(int bookId) {
        SPHelper.getInstance().remove(key(bookId, null));
    }

    /** Reports a reading of the book (type, count) as a behaviour event; done runs after it when given. */
    public void reportRead(int bookId, int type, int count, Runnable done) {
        BEvent.event("read_report", bookId + "," + type + "," + count);
        if (done != null) {
            done.run();
        }
    }

    /** Keeps the chapter (1-based) the reader is on for the book; done runs after it when given. */
    public static void syncChapter(int bookId, int chapter, Runnable done) {
        SPHelper.getInstance().setInt("read_chapter_" + bookId, chapter);
        if (done != null) {
            done.run();
        }
    }
}
