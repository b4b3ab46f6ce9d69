package book;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * A book of a reading circle, whose chapters are downloaded one by one.
 */
public class CircleBook extends Book {

    public CircleBook(BookItem bookItem) {
        super(bookItem);
    }

    /** The chapter's text is on the device. */
    public boolean isChapterLoaded(int chapterIndex) {
        return mBookItem != null && isChapterDownloaded(mBookItem.mFile, chapterIndex);
    }

    /** The chapter of the book kept in bookFile is on the device. */
    public static boolean isChapterDownloaded(String bookFile, int chapterIndex) {
        return bookFile != null && getChapterFile(bookFile, chapterIndex).exists();
    }
}
