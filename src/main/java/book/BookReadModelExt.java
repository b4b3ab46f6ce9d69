package book;

import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * A book from the store read chapter by chapter: each chapter is downloaded on its own.
 */
public class BookReadModelExt extends Book {

    public BookReadModelExt(BookItem bookItem) {
        super(bookItem);
    }

    @Override
    public boolean isSerializedBook() {
        return true;
    }

    /** The chapter's text is on the device. */
    public boolean isChapterLoaded(int chapterIndex) {
        return mBookItem != null && mBookItem.mFile != null && getChapterFile(mBookItem.mFile, chapterIndex).exists();
    }

    /** The text is set in a font the user installed (the reader's font setting names one). */
    public boolean isUserFontOpen() {
        String font = ConfigMgr.getInstance().getReadConfig().mFontFamily;
        return font != null && !font.isEmpty();
    }
}
