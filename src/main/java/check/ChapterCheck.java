package check;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * Whether the reading token of the chapter on the page must be loaded again before an action on
 * it runs (its expiry time has passed; -1 never expires).
 */
public class ChapterCheck {
    private static final ChapterCheck INSTANCE = new ChapterCheck();

    public static ChapterCheck getInstance() {
        return INSTANCE;
    }

    /** Store books (with a store id) carry chapter tokens; local files do not. */
    public static boolean isSupported(BookItem book) {
        return book != null && book.mBookID > 0;
    }

    public boolean needCheck(String bookId, int chapterId, String path, LayoutCore layoutCore) {
        if (layoutCore == null || !layoutCore.isBookOpened()) {
            return false;
        }
        long expire = layoutCore.getTokenExpireTime(layoutCore.getChapIndexCur());
        return expire != -1L && expire < core.getTimeStamp();
    }
}
