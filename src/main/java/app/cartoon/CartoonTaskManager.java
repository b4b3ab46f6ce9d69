package app.cartoon;

import com.torbedor.iReader.app.PATH;

import java.io.File;

import download.DownloadManager;

/**
 * A cartoon's chapter downloads: each chapter saves into its folder under the cartoon's folder.
 */
public class CartoonTaskManager {
    private static final CartoonTaskManager sInstance = new CartoonTaskManager();

    public static CartoonTaskManager getInstance() {
        return sInstance;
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
