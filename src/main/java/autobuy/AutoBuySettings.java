package autobuy;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The books for which the user turned on auto-buy of the next paid chapter, kept in the
 * preferences as ",id,id,". It also runs the download of a book that a link in a book starts.
 */
public class AutoBuySettings {
    public static final String KEY_BOOKS = "auto_buy_books";
    public static final String KEY_WARN_BOOKS = "auto_buy_warn_books";
    private static volatile AutoBuySettings sInstance;

    public static AutoBuySettings getInstance() {
        if (sInstance == null) {
            synchronized (AutoBuySettings.class) {
                if (sInstance == null) {
                    sInstance = new AutoBuySettings();
                }
            }
        }
        return sInstance;
    }

    public void setAutoBuy(int bookId, boolean on) {
        saveAutoBuy(bookId, on);
    }

    public static void saveAutoBuy(int bookId, boolean on) {
        String books = SPHelper.getInstance().getString(KEY_BOOKS, "").replace("," + bookId + ",", ",");
        if (on) {
            books = (books.endsWith(",") ? books : books + ",") + bookId + ",";
        }
        SPHelper.getInstance().setString(KEY_BOOKS, books);
    }

    /** The server's IsWarn for the book: warn before a chapter is bought automatically. */
    public void setWarn(int bookId, boolean warn) {
        String books = SPHelper.getInstance().getString(KEY_WARN_BOOKS, "").replace("," + bookId + ",", ",");
        SPHelper.getInstance().setString(KEY_WARN_BOOKS, warn ? (books.endsWith(",") ? books : books + ",") + bookId + "," : books);
    }

    public static boolean isAutoBuy(int bookId) {
        return SPHelper.getInstance().getString(KEY_BOOKS, "").contains("," + bookId + ",");
    }

    /** The books with auto-buy on: {"BookId", "BookName" (from the shelf, "" for a book not on it)}. */
    public static org.json.JSONArray getAutoBuyBooks() {
        org.json.JSONArray books = new org.json.JSONArray();
        for (String id : SPHelper.getInstance().getString(KEY_BOOKS, "").split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            try {
                com.torbedor.iReader.read.Book.BookItem item =
                        com.torbedor.iReader.DB.DBAdapter.getInstance().queryBookID(Integer.parseInt(id.trim()));
                books.put(new org.json.JSONObject().put("BookId", id.trim()).put("BookName", item == null ? "" : item.mName));
            } catch (Exception e) {
                com.torbedor.iReader.tools.LOG.e(e);
            }
        }
        return books;
    }

    /** The cartoon page on sale that the reader shows now (its chapter waits to be bought). */
    private comic.CartoonBookInfo mBook;

    public comic.CartoonBookInfo getBook() {
        return mBook;
    }

    public void setBook(comic.CartoonBookInfo book) {
        mBook = book;
    }

    /** Auto-buy is on for the cartoon being read. */
    public boolean isEnabled() {
        String id = comic.ComicNavigator.getCurrentBookId();
        return id != null && !id.isEmpty() && android.text.TextUtils.isDigitsOnly(id) && isAutoBuy(Integer.parseInt(id));
    }

    /** Forgets the page on sale (the reader leaves it for the fee page, or closes); the books' auto-buy choices stay. */
    public void clear() {
        mBook = null;
    }

    /** Another book opens in the same reader. */
    public void reset() {
        clear();
    }

    /** The reader screen goes. */
    public void release() {
        clear();
    }

    /** Downloads url into path in the background (type: the kind of file, e.g. 4 for an EPUB). */
    public void download(String url, String path, int type) {
        com.torbedor.iReader.fileDownload.FileDownloadManager manager =
                com.torbedor.iReader.fileDownload.FileDownloadManager.getInstance();
        if (manager.getProperty(path) == null) {
            manager.add(new download.DownloadInfo2(type, path, url, "", new java.io.File(path).getName(), "", 0.0,
                    new java.io.File(path).getName(), true));
        }
        manager.start(path);
    }

    /** Stops the download into path and removes what was downloaded of it. */
    public void cancel(String path) {
        com.torbedor.iReader.fileDownload.FileDownloadManager.getInstance().cancel(path, true);
    }

    /** A click on a reader control: its event id and the page it was on. */
    public void onClickEvent(String eventId, String page) {
        com.torbedor.iReader.Platform.Collection.behavior.BEvent.event(eventId, page);
    }
}
