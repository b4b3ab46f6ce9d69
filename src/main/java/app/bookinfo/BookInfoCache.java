package app.bookinfo;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * The store's book details kept on disk, one file per book id.
 */
public class BookInfoCache {

    public static void remove(String bookId) {
        FILE.delete(PATH.getCacheDir() + "bookinfo_" + bookId);
    }
}
