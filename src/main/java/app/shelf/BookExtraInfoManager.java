package app.shelf;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * Extra shelf details of a book (tags, promotions) kept on disk, one file per book id.
 */
public class BookExtraInfoManager {
    private static final BookExtraInfoManager sInstance = new BookExtraInfoManager();

    public static BookExtraInfoManager getInstance() {
        return sInstance;
    }

    public void remove(String bookId) {
        FILE.delete(PATH.getCacheDir() + "extrainfo_" + bookId);
    }
}
