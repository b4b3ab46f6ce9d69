package app.bookrecord;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * A book's reading records kept on disk, one file per book id.
 */
public class BookRecordCache {

    public static void remove(String bookId) {
        FILE.delete(PATH.getCacheDir() + "bookrecord_" + bookId);
    }
}
