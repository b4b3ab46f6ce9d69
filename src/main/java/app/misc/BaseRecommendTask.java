package app.misc;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * A download of a book's recommendation package from baseUrl into savePath; the listener hears
 * of the book (bookPath) when it ends.
 */
public abstract class BaseRecommendTask {

    public interface RecommendListener {
        void onError(String path);

        void onSuccess(String path);
    }

    public String baseUrl;
    public String bookPath;
    public String savePath;
    public RecommendListener callback;

    public BaseRecommendTask(String url) {
        baseUrl = url;
    }

    public void setListener(RecommendListener listener) {
        callback = listener;
    }

    /** Asks for the package of book at version; it is saved as saveFile. */
    public abstract void update(BookItem book, String saveFile, int version);
}
