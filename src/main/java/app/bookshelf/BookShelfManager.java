/*
 * Keeps the app-wide, in-memory set of bookshelf entries, keyed by each holder's mID, with a
 * second map that holds only the entries whose mBookClass DBAdapter reports as a folder type. The
 * add and remove methods keep both maps in step and track the most recently added id. The plain
 * variants then post the current count to every registered BookCountListener on the main thread,
 * while the Quietly variants leave listeners untouched. Every mutating method is synchronized on
 * the single instance from getInstance. The later query methods scan the map values to answer
 * questions about book ids, types and syncability.
 */
package app.bookshelf;

import android.os.Handler;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.voice.entity.ChapterBean;

import app.bookshelf.sync.BookshelfSyncManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import player.PlayerManager;

public class BookShelfManager {
    /**
     * 回调接口
     */
    public static interface BookCountListener {
        /**
         * Receives mBookMap.size() as read when the posted runnable runs on the main thread, not
         * the size at the moment of the change.
         */
        void onBookCountChanged(int count);
    }

    /**
     * Upper bound on how many entries getShareBooks returns.
     */
    public static final int MAX_SHARE_COUNT = 100;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile BookShelfManager instance;
    public BookShelfFragment.ShelfMode mDisplayMode;
    public boolean mNeedRefresh;

    /**
     * A listener added twice is kept twice and gets two callbacks per change; callbacks are posted
     * in registration order.
     */
    public final LinkedList<BookCountListener> mCountListeners = new LinkedList<>();

    /**
     * 最近加入的书籍mID
     */
    public long mCurrentBookId = -1;

    /**
     * Keyed by BookHolder.mID, the shelf entry id, not by mBookId.
     */
    public ConcurrentHashMap<Long, BookHolder> mBookMap = new ConcurrentHashMap<>();

    /**
     * 只存放文件夹类型的书架项
     */
    public ConcurrentHashMap<Long, BookHolder> mFolderBookMap = new ConcurrentHashMap<>();

    public BookShelfManager() {
        mDisplayMode = BookShelfFragment.ShelfMode.Normal;
    }

    /**
     * The null check runs again inside the lock so two threads racing past the first check still
     * create only one instance.
     */
    public static BookShelfManager getInstance() {
        if (instance == null) {
            synchronized (BookShelfManager.class) {
                if (instance == null) {
                    instance = new BookShelfManager();
                }
            }
        }
        return instance;
    }

    /**
     * Empties both maps and notifies listeners with a count of 0; mCurrentBookId keeps its old
     * value.
     */
    public synchronized void clearBooks() {
        mBookMap.clear();
        mFolderBookMap.clear();

        notifyCountChanged();
    }

    /**
     * Same bookkeeping as addBook but without notifying listeners; a holder whose mID is already
     * present is ignored, the stored instance is kept and false is returned.
     */
    public synchronized boolean addBookQuietly(BookHolder book) {
        if (book == null) return false;

        if (!mBookMap.containsKey(book.mID)) {
            mCurrentBookId = book.mID;
            mBookMap.put(book.mID, book);

            if (DBAdapter.isFolderTypeBookShelf(book.mBookClass)) {
                mFolderBookMap.put(book.mID, book);
            }
            return true;
        }
        return false;
    }

    /**
     * Matches by mID only, so the argument need not be the stored instance; no listener is
     * notified.
     */
    public synchronized boolean removeBookQuietly(BookHolder book) {
        if (book == null) return false;

        if (mBookMap.containsKey(book.mID)) {
            if (mCurrentBookId == book.mID) {
                mCurrentBookId = -1;
            }
            mBookMap.remove(book.mID);

            if (mFolderBookMap.containsKey(book.mID)) {
                mFolderBookMap.remove(book.mID);
            }
            return true;
        }
        return false;
    }

    public synchronized boolean addBook(BookHolder book) {
        if (book == null) return false;

        if (!mBookMap.containsKey(book.mID)) {
            mCurrentBookId = book.mID;
            mBookMap.put(book.mID, book);

            if (DBAdapter.isFolderTypeBookShelf(book.mBookClass)) {
                mFolderBookMap.put(book.mID, book);
            }

            notifyCountChanged();
            return true;
        }
        return false;
    }

    public synchronized boolean removeBook(BookHolder book) {
        if (book == null) return false;

        if (mBookMap.containsKey(book.mID)) {
            if (mCurrentBookId == book.mID) {
                mCurrentBookId = -1;
            }
            mBookMap.remove(book.mID);

            if (mFolderBookMap.containsKey(book.mID)) {
                mFolderBookMap.remove(book.mID);
            }

            notifyCountChanged();
            return true;
        }
        return false;
    }

    public synchronized void removeBookById(Long book) {
        if (mBookMap.containsKey(book)) {
            // The Long argument is unboxed for this comparison with mCurrentBookId.
            if (mCurrentBookId == book) {
                mCurrentBookId = -1;
            }
            mBookMap.remove(book);

            if (mFolderBookMap.containsKey(book)) {
                mFolderBookMap.remove(book);
            }

            notifyCountChanged();
        }
    }

    /** The shelf re-reads its books when one holds this path. */
    public synchronized void syncBook(String path) {
        // Notifies at most once even when several holders share the path; a null path never
        // matches.
        for (BookHolder holder : mBookMap.values()) {
            if (path != null && path.equals(holder.mBookPath)) {
                notifyCountChanged();
                return;
            }
        }
    }

    /**
     * Copies only the shelf order, class and folder order onto the stored instance; mFolderBookMap
     * is left as it is, and addToFolderMap or removeFromFolderMap change it.
     */
    public synchronized void updateBookInfo(BookHolder book) {
        if (book == null || mBookMap == null) return;

        BookHolder findBook = mBookMap.get(book.mID);

        if (findBook != null && findBook.mID == book.mID) {
            findBook.mShelfOrder = book.mShelfOrder;
            findBook.mBookClass = book.mBookClass;
            findBook.mFolderOrder = book.mFolderOrder;
        }
    }

    public synchronized void addToFolderMap(BookHolder book) {
        if (book == null) return;

        // The entry must already be on the shelf, not yet in the folder map, and of a folder-type
        // class.
        if (!mFolderBookMap.containsKey(book.mID) && mBookMap.containsKey(book.mID) && DBAdapter.isFolderTypeBookShelf(book.mBookClass)) {
            mFolderBookMap.put(book.mID, book);
        }
    }

    public synchronized void removeFromFolderMap(Long id) {
        if (mFolderBookMap.containsKey(id)) {
            mFolderBookMap.remove(id);
        }
    }

    public synchronized List<Long> getBookIds() {
        List<Long> list = new ArrayList<Long>();

        for (Map.Entry<Long, BookHolder> entry : mBookMap.entrySet()) {
            list.add(entry.getKey());
        }

        return list;
    }

    public synchronized List<BookHolder> getBookHolders() {
        List<BookHolder> list = new ArrayList<BookHolder>();

        for (Map.Entry<Long, BookHolder> entry : mBookMap.entrySet()) {
            list.add(entry.getValue());
        }

        return list;
    }

    /**
     * Collects up to MAX_SHARE_COUNT shareable entries in the map's iteration order, so which 100
     * are kept when there are more is not tied to insertion order.
     */
    public synchronized ArrayList<BookHolder> getShareBooks() {
        ArrayList<BookHolder> list = new ArrayList<BookHolder>();

        for (Map.Entry<Long, BookHolder> entry : mBookMap.entrySet()) {
            BookHolder book = entry.getValue();

            // Entries whose mBookId prints as "0" are never offered for sharing.
            if (String.valueOf(book.mBookId).equalsIgnoreCase("0"))
                continue;

            // Checked before adding, so the toast shows only when a 101st shareable entry is
            // reached, and the remaining entries are not looked at.
            if (list.size() >= MAX_SHARE_COUNT) {
                APP.showToast(APP.getString(R.string.bookshelf_share_most_book));
                break;
            }

            list.add(book);
        }

        return list;
    }

    public synchronized boolean containsBook(Long id) {
        return mBookMap.containsKey(id);
    }

    public synchronized int getBookCount() {
        return mBookMap == null ? 0 : mBookMap.size();
    }

    public synchronized int getFolderCount() {
        return mFolderBookMap.size();
    }

    public synchronized void addCountListener(BookCountListener listener) {
        mCountListeners.add(listener);
    }

    public synchronized void removeCountListener(BookCountListener listener) {
        mCountListeners.remove(listener);
    }

    /**
     * A new main-looper Handler is built per call. Because each runnable reads the size when it
     * runs, an addBook followed quickly by a removeBook can deliver the same final count twice.
     */
    public synchronized void notifyCountChanged() {
        Handler handler = new Handler(APP.getAppContext().getMainLooper());

        for (final BookCountListener listener : mCountListeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBookCountChanged(mBookMap.size());
                }
            });
        }
    }

    /**
     * Returns the live map; changes made through it skip mFolderBookMap, mCurrentBookId and
     * listener notification.
     */
    public ConcurrentHashMap<Long, BookHolder> getBookMap() {
        return mBookMap;
    }


    /**
     * Shallow copy: the new map holds the same BookHolder instances, so edits to a holder show in
     * both.
     */
    public ConcurrentHashMap<Long, BookHolder> copyBookMap() {
        ConcurrentHashMap<Long, BookHolder> temp = new ConcurrentHashMap<Long, BookHolder>();
        temp.putAll(mBookMap);
        return temp;
    }

    /**
     * Returns -1 once the last-added entry is removed; it is not set back to an earlier id.
     */
    public long getLastBookId() {
        return mCurrentBookId;
    }

    public synchronized void setDisplayMode(BookShelfFragment.ShelfMode mode) {
        mDisplayMode = mode;
    }

    public synchronized BookShelfFragment.ShelfMode getDisplayMode() {
        return mDisplayMode;
    }

    public synchronized LinkedList<BookHolder> getBookList() {
        LinkedList<BookHolder> bookHolders = new LinkedList<>();

        for (BookHolder holder : mBookMap.values()) {
            bookHolders.add(holder);
        }
        return bookHolders;
    }

    public synchronized int getBookMapSize() {
        return mBookMap.size();
    }

    /**
     * 获取首本书的ID，这里返回的是mID，BookHolder里面的mID
     *
     * @return 返回的是mID，-1代表没有书
     */
    public long getFirstBookId() {
        if (mBookMap == null) {
            return -1;
        }

        // First in ConcurrentHashMap iteration order, which is not insertion or shelf order.
        for (BookHolder holder : mBookMap.values()) {
            if (holder != null) {
                return holder.mID;
            }
        }
        return -1;
    }

    /**
     * 始终返回false
     */
    public boolean isBookMapInvalid() {
        if (mBookMap == null) {
        }
        return false;
    }

    /**
     * 安全的获取书籍数量，在内部做了判空
     */
    public int getBookMapSizeSafe() {
        if (mBookMap == null) {
            return 0;
        }
        return mBookMap.size();
    }

    /**
     * 判断是否全部为书籍ID为0或类型为29的书籍
     *
     * @return true表示是
     */
    public boolean isAllPlaceholderBooks() {
        if (mBookMap == null) {
            return false;
        }
        for (BookHolder holder : mBookMap.values()) {
            if (holder == null) {
                return false;
            }
            // An entry passes if either its mBookId is 0 or its type is 29; for example id 0 with
            // type 5 passes, and id 12 with type 29 passes.
            if (holder.mBookId != 0 && holder.mBookType != 29) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否有播放的书，byBookId匹配
     */
    public boolean hasCurrentChapterBook() {
        if (mBookMap == null) {
            return false;
        }

        // Matches the playing chapter's mBookId against holder mBookId, not against the mID used
        // as the map key.
        ChapterBean chapterBean = PlayerManager.getInstance().currentChapter;
        if (chapterBean != null) {
            long bookId = chapterBean.mBookId;
            for (BookHolder holder : mBookMap.values()) {
                if (holder != null && holder.mBookId == bookId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 所有书籍都满足isSyncable时为true
     */
    public boolean isAllBooksPlayable() {
        if (mBookMap == null) {
            return true;
        }
        boolean isAllowed = true;
        for (BookHolder holder : mBookMap.values()) {
            isAllowed = BookshelfSyncManager.getInstance().isSyncable(holder);
            if (!isAllowed) {
                return false;
            }
        }
        return true;
    }

    /**
     * 没有书籍满足isSyncable时为true
     */
    public boolean isNoBookPlayable() {
        if (mBookMap == null) {
            return false;
        }
        boolean isAllowed;
        for (BookHolder holder : mBookMap.values()) {
            isAllowed = BookshelfSyncManager.getInstance().isSyncable(holder);
            if (isAllowed) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否全部为类型26或27且书籍ID大于0的书籍
     */
    public boolean isAllSpecialBooks() {
        if (mBookMap == null) return false;
        for (BookHolder holder : mBookMap.values()) {
            if (holder == null) return false;
            if (holder.mBookType != 26
                    && holder.mBookType != 27) return false;
            if (holder.mBookId <= 0) return false;
        }
        return true;
    }

    /**
     * 是否全部为书籍ID为0的书籍，或类型为26或27且书籍ID大于0的书籍
     */
    public boolean isAllSpecialOrEmpty() {
        if (mBookMap == null) return false;
        for (BookHolder holder : mBookMap.values()) {
            // Entries with mBookId 0 are skipped, so a shelf of only id-0 entries returns true;
            // any other entry must be type 26 or 27 with a positive id, so type 26 with id -3
            // fails.
            if (holder == null || holder.mBookId != 0) {
                if (holder == null) return false;
                if (holder.mBookType != 26
                        && holder.mBookType != 27) return false;
                if (holder.mBookId <= 0) return false;
            }
        }
        return true;
    }

    /**
     * 统计类型不为26和27的书籍数量
     */
    public int countNormalBooks() {
        // Counts every entry whose type is neither 26 nor 27; returns 0 for an empty shelf.
        if (mBookMap == null) return 0;
        int count = 0;
        for (BookHolder holder : mBookMap.values()) {
            if (holder != null
                    && holder.mBookType != 26
                    && holder.mBookType != 27) {
                count++;
            }
        }
        return count;
    }
}
