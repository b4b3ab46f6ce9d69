package download;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.FileDownloadManager;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import alrebex.DownloadTask;

/**
 * 书籍文件下载：按保存路径加入下载任务
 */
public class DownloadManager {
    /** 书籍下载任务的类型 */
    public static final int TYPE_BOOK = 1;
    private static volatile DownloadManager sInstance;
    /** 书籍文件下载任务，键为保存路径 */
    private final ConcurrentHashMap<String, DownloadTask> mTasks = new ConcurrentHashMap<>();
    /** A close of the reader asked while it was away; nothing raises it yet. */
    public boolean isCloseRequested;

    public static DownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param bookId    书籍id
     * @param savePath  保存路径
     * @param version   书籍版本
     * @param url       下载地址
     * @param autoStart 是否立即开始
     * @param extra     书籍的附加信息（资源名、资源id等）
     */
    public void addTask(int bookId, String savePath, int version, String url, boolean autoStart,
                        HashMap<String, Object> extra) {
        FileDownloadManager manager = FileDownloadManager.getInstance();
        if (manager.getProperty(savePath) == null) {
            DownloadInfo2 info = new DownloadInfo2(TYPE_BOOK, savePath, url, "", String.valueOf(bookId),
                    "", 0.0, extra == null ? "" : String.valueOf(extra.get("resourceName")), false);
            info.versionCode = version;
            manager.add(info);
        }
        if (autoStart) {
            manager.start(savePath);
        }
    }

    /**
     * 加入并立即开始书籍下载任务（书中链接下载的书）；iconUrl 为封面地址，可为空
     */
    public void addTask(int bookId, String savePath, int version, String iconUrl, String url,
                        HashMap<String, Object> extra) {
        FileDownloadManager manager = FileDownloadManager.getInstance();
        if (manager.getProperty(savePath) == null) {
            DownloadInfo2 info = new DownloadInfo2(TYPE_BOOK, savePath, url, iconUrl, String.valueOf(bookId),
                    "", 0.0, extra == null ? "" : String.valueOf(extra.get("resourceName")), false);
            info.versionCode = version;
            manager.add(info);
        }
        manager.start(savePath);
    }

    /**
     * 杂志已下载到书架的期数：书架上 resource_id 为该杂志的书
     */
    public int getDownloadCount(int resourceId) {
        try (Cursor c = DBAdapter.getInstance().rawQuery(
                "SELECT COUNT(*) FROM shelfitem WHERE resource_id = ? AND shelfItemId != 0", new String[]{String.valueOf(resourceId)})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * 书籍文件的下载地址（不含公共参数）
     */
    public String getDownloadUrl(int bookId) {
        return URL.URL_BOOK_FILE_DOWNLOAD + bookId;
    }

    /**
     * 加入书籍文件下载任务，同一保存路径已有任务时替换之
     */
    public void addTask(DownloadTask task) {
        if (task != null && task.mDownloadInfo != null && task.mDownloadInfo.savePath != null) {
            mTasks.put(task.mDownloadInfo.savePath, task);
        }
    }

    /**
     * 开始该保存路径的下载任务；下载中或已完成的任务不重复开始
     */
    public void startDownload(String savePath) {
        DownloadTask task = savePath == null ? null : mTasks.get(savePath);
        if (task != null && task.mDownloadInfo.status != 1 && task.mDownloadInfo.status != 4) {
            task.start();
        }
    }

    /**
     * 下单后的书籍文件下载：加入任务并立即开始，版本取 extras 的 bookVersion
     * （flag、name 是下单方带的附加标记，书籍文件不用）
     */
    public void startDownload(int bookId, String savePath, int flag, String name, String url, HashMap<String, Object> extras) {
        Object version = extras == null ? null : extras.get("bookVersion");
        addTask(bookId, savePath, version instanceof Integer ? (Integer) version : 0, url, true, extras);
    }

    /** 该保存路径（或书籍id）的下载任务，没有时为 null */
    public DownloadTask getDownloadTask(String savePath) {
        return savePath == null ? null : mTasks.get(savePath);
    }

    /** 该保存路径的下载信息，没有任务时为 null */
    public alrebex.DownloadInfo2 getDownloadInfo(String savePath) {
        DownloadTask task = getDownloadTask(savePath);
        return task == null ? null : task.mDownloadInfo;
    }

    /** 没有下载中的任务时，开始第一个等待（状态 2）的任务 */
    public void runNextTask() {
        DownloadTask next = null;
        for (DownloadTask task : mTasks.values()) {
            if (task.mDownloadInfo.status == 1) {
                return;
            }
            if (next == null && task.mDownloadInfo.status == 2) {
                next = task;
            }
        }
        if (next != null) {
            next.start();
        }
    }

    /**
     * 下载完成，移除任务
     */
    public void finishTask(String savePath) {
        if (savePath != null) {
            mTasks.remove(savePath);
        }
    }

    /** 该保存路径（或书籍id）的下载正在进行 */
    public boolean isDownloading(String savePath) {
        DownloadInfo2 info = FileDownloadManager.getInstance().getProperty(savePath);
        return info != null && info.fileInfo.status == 1;
    }

    /** 取消该保存路径（或书籍id）的下载并移除任务 */
    public void cancelDownload(String savePath) {
        FileDownloadManager.getInstance().cancel(savePath, false);
        finishTask(savePath);
    }

    /** Downloads a file the open book needs; observer hears the outcome on the main thread. */
    public void start(ResourceDownloadTask task, task.TaskObserver observer) {
        task.start(observer);
    }

    /** 阅读页打开时：这本书文件停下的下载任务接着下 */
    public void refresh(String savePath) {
        if (!isDownloading(savePath)) {
            startDownload(savePath);
        }
    }
}
