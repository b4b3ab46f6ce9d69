package app.readrecord;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * Books' reading history kept on disk, one file per book id.
 */
public class ReadHistoryManager {
    private static final ReadHistoryManager sInstance = new ReadHistoryManager();

    public static ReadHistoryManager getInstance() {
        return sInstance;
    }

    /** bookIds: comma-separated. */
    public void onBooksDeleted(String bookIds) {
        for (String id : bookIds.split(",")) {
            FILE.delete(PATH.getCacheDir() + "readhistory_" + id);
        }
    }
}
