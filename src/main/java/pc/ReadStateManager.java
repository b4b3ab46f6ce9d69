package pc;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads of online-book chapters into PATH.getChapPathName. A finished chapter is announced
 * with message 111, a failed one with 112 (obj: the chapter file); the file path is the key of a
 * download. Priority 0 (a reader waits) restarts a running background (1) download.
 */
public class ReadStateManager {
    private static final ReadStateManager INSTANCE = new ReadStateManager();
    private final Map<String, HttpChannel> mTasks = new HashMap<>();
    private final Map<String, Integer> mPriorities = new HashMap<>();
    private final Map<Integer, Integer> mBookPriorities = new HashMap<>();
    private final Map<Integer, Integer> mStates = new HashMap<>();
    private String mWaitPath;

    public static ReadStateManager getInstance() {
        return INSTANCE;
    }

    /** State 1: a reader waits on a chapter of the book. */
    public synchronized void setDownloadState(int bookId, int state) {
        mStates.put(bookId, state);
    }

    public synchronized void setChapPath(String path) {
        mWaitPath = path;
    }

    public void setPendingPath(String path) {
        setChapPath(path);
    }

    /** The chapter a reader waits for: its download starts now. */
    public void setPendingChapter(int bookId, int chapId, int priority) {
        setDownloadState(bookId, 1);
        downloadChapter(bookId, chapId, priority);
    }

    /** Starts the chapter's download (when waited on) and gives its key. */
    public synchronized String buildDownloadString(int bookId, int chapId, int priority) {
        Integer state = mStates.get(bookId);
        return state != null && state == 1 ? downloadChapter(bookId, chapId, priority) : PATH.getChapPathName(bookId, chapId);
    }

    /** The priority later downloads of the book get. */
    public synchronized void setPriority(int bookId, int priority) {
        mBookPriorities.put(bookId, priority);
    }

    public synchronized String downloadChapter(int bookId, int chapId, int priority) {
        final String path = PATH.getChapPathName(bookId, chapId);
        Integer bookPriority = mBookPriorities.get(bookId);
        if (bookPriority != null) {
            priority = Math.min(priority, bookPriority);
        }
        Integer running = mPriorities.get(path);
        if (running != null) {
            if (running <= priority) {
                return path;
            }
            removeTask(path);
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((http, event, data) -> {
            if (event == HttpChannel.EVENT_FILE_DONE || event == HttpChannel.EVENT_ERROR) {
                synchronized (ReadStateManager.this) {
                    if (mTasks.get(path) != http) {
                        return;
                    }
                    mTasks.remove(path);
                    mPriorities.remove(path);
                    if (path.equals(mWaitPath)) {
                        mWaitPath = null;
                    }
                }
                APP.sendMessage(event == HttpChannel.EVENT_FILE_DONE ? 111 : 112, path);
            }
        });
        mTasks.put(path, channel);
        mPriorities.put(path, priority);
        channel.getUrlFile(URL.appendURLParam(URL.URL_CHAP_FILE_DOWNLOAD + bookId + "&cid=" + chapId), path);
        return path;
    }

    public synchronized void removeTask(String path) {
        HttpChannel channel = mTasks.remove(path);
        mPriorities.remove(path);
        if (channel != null) {
            channel.cancel();
        }
    }

    /** The reader stops waiting: its download is dropped. */
    public synchronized void cancelDownload(String path) {
        removeTask(path);
        if (path != null && path.equals(mWaitPath)) {
            mWaitPath = null;
        }
    }
}
