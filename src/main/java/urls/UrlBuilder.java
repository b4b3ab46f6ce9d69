package urls;

import com.torbedor.iReader.app.URL;

public final class UrlBuilder {

    /** One page of a book list's books. */
    public static String bookListPageUrl(String bookListId, int page, int size, int type) {
        return URL.URL_BOOKLIST_PAGE + "?bookListId=" + android.net.Uri.encode(bookListId == null ? "" : bookListId)
                + "&page=" + page + "&size=" + size + "&type=" + type;
    }
}
