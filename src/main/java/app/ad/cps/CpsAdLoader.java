package app.ad.cps;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.chapFooterAd.ChapFooterCPSAdData;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * The CPS text link under the chapters of one online book. The link comes from the ad side,
 * which this build does not have, so none is ever loaded.
 */
public class CpsAdLoader {

    private BookItem book;
    private ChapFooterCPSAdData textLink;

    public void init(BookItem bookItem) {
        if (book == null || bookItem == null || book.mBookID != bookItem.mBookID) {
            textLink = null;
        }
        book = bookItem;
    }

    /** Links go only under the chapters of the book this loader was made for, while it is open. */
    public boolean isAvailable(String bookPath, LayoutCore core) {
        return book != null && book.mBookID != 0 && core != null && core.isBookOpened()
                && bookPath != null && bookPath.equals(book.mFile);
    }

    public boolean isLoaded() {
        return textLink != null;
    }

    public ChapFooterCPSAdData getTextLink() {
        return textLink;
    }
}
