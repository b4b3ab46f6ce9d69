package book;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.read.Book.BookItem;

import java.io.File;

/**
 * A book open in the reader, with its shelf record.
 */
public class Book {
    protected BookItem mBookItem;

    public Book(BookItem bookItem) {
        mBookItem = bookItem;
    }

    public BookItem getBookItem() {
        return mBookItem;
    }

    /** The shelf record, as the catalogue and menus name it. */
    public BookItem getBookInfo() {
        return mBookItem;
    }

    /** The chapter (from 1) of the saved reading position; 0 without a book or a position. */
    public int getChapterId() {
        return mBookItem == null ? 0 : core.getPositionChapIndex(mBookItem.mReadPosition) + 1;
    }

    /**
     * Where a chapter of a book read chapter by chapter is kept once downloaded: in a folder
     * beside the book's file, one file per chapter index.
     */
    public static File getChapterFile(String bookFile, int chapterIndex) {
        return new File(bookFile + ".chap", String.valueOf(chapterIndex));
    }
}
