package bookfile;

import app.download.book.BookDownloadListener;
import app.download.book.BookDownloadProgress;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.tools.FILE;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Downloads of a whole book: its chapters (numbered from 1) one after another from a start chapter
 * to the last, skipping those already on the device. A task is keyed by the book's file; a failed
 * chapter stops its task until resumeTasks.
 */
public class BookFileManager {
    private static final BookFileManager INSTANCE = new BookFileManager();
    private final Map<String, Task> mTasks = new LinkedHashMap<>();
    private BookDownloadListener mListener;

    private static class Task {
        final int bookId;
        final String file;
        final BookDownloadProgress progress;
        HttpChannel channel;

        Task(int bookId, String file, int start, int total) {
            this.bookId = bookId;
            this.file = file;
            this.progress = new BookDownloadProgress(start, total);
        }
    }

    public static BookFileManager getInstance() {
        return INSTANCE;
    }

    public synchronized void attachListener(BookDownloadListener listener) {
        mListener = listener;
    }

    public void startDownload(int bookId, int start, String file, int total) {
        queueDownload(bookId, start, file, total);
    }

    public synchronized void queueDownload(int bookId, int start, String file, int total) {
        Task task = mTasks.get(file);
        if (task != null && task.channel != null) {
            return;
        }
        task = new Task(bookId, file, start, total);
        mTasks.put(file, task);
        next(task);
    }

    public synchronized boolean isDownloading(String file) {
        Task task = mTasks.get(file);
        return task != null && task.channel != null;
    }

    public boolean isOpening(String file) {
        return isDownloading(file);
    }

    /** A task (running or stopped) still writes chapters of the file. */
    public synchronized boolean isFileInUse(String file) {
        return mTasks.containsKey(file);
    }

    public synchronized void resumeTasks(BookDownloadListener listener) {
        if (listener != null) {
            mListener = listener;
        }
        for (Task task : mTasks.values().toArray(new Task[0])) {
            if (task.channel == null) {
                next(task);
            }
        }
    }

    public synchronized void cancelDownload(String file) {
        Task task = mTasks.remove(file);
        if (task != null && task.channel != null) {
            task.channel.cancel();
            task.channel = null;
        }
    }

    public void remove(String file) {
        cancelDownload(file);
    }

    private void next(final Task task) {
        BookDownloadProgress p = task.progress;
        while (p.current <= p.total && FILE.isExist(PATH.getChapPathName(task.bookId, p.current))) {
            p.current++;
        }
        if (p.current > p.total) {
            mTasks.remove(task.file);
            if (mListener != null) {
                mListener.onEventProgress(p, true);
            }
            return;
        }
        HttpChannel channel = new HttpChannel();
        task.channel = channel;
        channel.setOnHttpEventListener((http, event, data) -> {
            if (event != HttpChannel.EVENT_FILE_DONE && event != HttpChannel.EVENT_ERROR) {
                return;
            }
            synchronized (BookFileManager.this) {
                if (task.channel != http) {
                    return;
                }
                task.channel = null;
                if (event == HttpChannel.EVENT_FILE_DONE) {
                    p.current++;
                    if (mListener != null) {
                        mListener.onEventProgress(p, false);
                    }
                    next(task);
                }
            }
        });
        channel.getUrlFile(URL.appendURLParam(URL.URL_CHAP_FILE_DOWNLOAD + task.bookId + "&cid=" + p.current), PATH.getChapPathName(task.bookId, p.current));
    }
}
