package serial;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.vellelor.iReaderFree.R;

/** Serialized (chapter by chapter) store books: on the shelf before any chapter is fetched. */
public class SerializedBookHelper {
    /** Chapters startChapter..chapterCount of format version come with the first open, not here. */
    public static void addToBookshelf(String bookId, int startChapter, int chapterCount, String name, int version,
                                      boolean showToast, Runnable onAdded) {
        int id = Integer.parseInt(bookId);
        if (DBAdapter.getInstance().queryBookID(id) == null) {
            BookItem item = new BookItem();
            item.mBookID = id;
            item.mName = name;
            item.mFile = PATH.getBookDir() + name + ".epub";
            item.mType = 24;
            DBAdapter.getInstance().insertBook(item);
            if (showToast) {
                APP.showToast(R.string.add_bookshelf_succ);
            }
        }
        if (onAdded != null) {
            onAdded.run();
        }
    }
}
