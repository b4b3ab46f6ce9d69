/*
 * Asks the server for a book's status, one new HttpChannel per request. BookStatusListener
 * receives this manager and the book.
 */
package com.torbedor.iReader.online.core;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.read.Book.BookItem;

public final class BookStatusManager {
    private static BookStatusManager instance;

    public static BookStatusManager getInstance() {
        if (instance == null) {
            instance = new BookStatusManager();
        }
        return instance;
    }

    public final synchronized void reqBookStatus(BookItem rcItem) {
        // Only type-10 books whose mBookOverStatus is still 0 are queried; null and all other
        // books return without a request.
        if (rcItem == null || rcItem.mType != 10
                || rcItem.mBookOverStatus != 0) {
            return;
        }
        HttpChannel httpChannelInstance = new HttpChannel();
        httpChannelInstance.setOnHttpEventListener(new BookStatusListener(this, rcItem));

        String reqUrl = URL.URL_BASE_PHP + "/book/u/p/api.php?Act=getBookStatus&bookId="
                + rcItem.mBookID;
        reqUrl = URL.appendURLParam(reqUrl);
        httpChannelInstance.getUrlString(reqUrl);
    }

}
