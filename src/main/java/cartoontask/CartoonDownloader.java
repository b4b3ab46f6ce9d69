package cartoontask;

import com.torbedor.iReader.app.PATH;

import app.cartoon.CartoonTaskManager;
import download.DownloadManager;

/**
 * How many of a cartoon's downloads (started from the cartoon screen) are still under way.
 */
public class CartoonDownloader {
    private static final CartoonDownloader sInstance = new CartoonDownloader();

    public static CartoonDownloader getInstance() {
        return sInstance;
    }

    public int getDownloadCount(String bookId) {
        int count = 0;
        String dir = PATH.getCartoonDir(bookId);
        for (String path : CartoonTaskManager.getInstance().tasks) {
            if (path.startsWith(dir) && DownloadManager.getInstance().isDownloading(path)) {
                count++;
            }
        }
        return count;
    }
}
