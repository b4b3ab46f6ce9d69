package book;

import android.text.TextUtils;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * A text book open in the reader. The reader holds one open book at a time: creating a TextBook
 * opens it (getInstance returns it) until close.
 */
public class TextBook extends Book {
    private static TextBook sInstance;

    public TextBook(BookItem bookItem) {
        super(bookItem);
        synchronized (TextBook.class) {
            sInstance = this;
        }
    }

    /** The open book; one without a record when no book is open. */
    public static synchronized TextBook getInstance() {
        if (sInstance == null) {
            new TextBook(null);
        }
        return sInstance;
    }

    /** Closes the book: it stops being the open one and lets go of its record. */
    public void close() {
        synchronized (TextBook.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        mBookItem = null;
    }

    /** The summary of the reading position; null when the book has no record. */
    public Summary getSummary() {
        return mBookItem == null ? null : new Summary(mBookItem.mReadSumary);
    }

    public static class Summary {
        public final String text;

        public Summary(String text) {
            this.text = text;
        }

        public boolean isAvailable() {
            return !TextUtils.isEmpty(text);
        }
    }
}
