package app.cartoon;

import com.torbedor.iReader.app.PATH;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import download.DownloadManager;

/**
 * A cartoon's chapter downloads: each chapter saves into its folder under the cartoon's folder.
 */
public class CartoonTaskManager {
    private static final CartoonTaskManager sInstance = new CartoonTaskManager();

    /** The save paths of the downloads the cartoon screen started. */
    public final List<String> tasks = new CopyOnWriteArrayList<String>();

    public static CartoonTaskManager getInstance() {
        return sInstance;
    }

    /** Downloads that stopped (e.g. while the fee page was in front) go on. */
    public void resumeAll() {
        for (String path : tasks) {
            DownloadManager.getInstance().refresh(path);
        }
    }

    /** Cancels the downloads of every chapter the cartoon's folder holds. */
    public void removeTasks(String bookId) {
        File[] chapters = new File(PATH.getCartoonDir(bookId)).listFiles();
        if (chapters == null) {
            return;
        }
        for (File chapter : chapters) {
            DownloadManager.getInstance().cancelDownload(chapter.getAbsolutePath());
        }
    }
}
