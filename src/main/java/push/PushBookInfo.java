package push;

import com.torbedor.iReader.app.PATH;

/**
 * One book in a push message's book list.
 */
public class PushBookInfo {
    public int bookId;
    public String name;
    public String url;
    public String fileName;
    public String updateInfo;
    public int catalogType;
    public int genreId;
    public String genreName;
    public int orderId;

    /** Where the book's file is kept: the book folder plus the pushed file name. */
    public String getFilePath() {
        return PATH.getBookDir() + (fileName == null ? "" : fileName);
    }
}
