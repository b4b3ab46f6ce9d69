package book;

import com.torbedor.iReader.read.Book.BookItem;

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
}
