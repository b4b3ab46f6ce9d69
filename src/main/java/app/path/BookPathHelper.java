package app.path;

import com.torbedor.iReader.app.PATH;

/**
 * Where a book's own files lie beside its book file: its folder, its data and its index.
 */
public class BookPathHelper {

    public static String getBookDir(int bookId) {
        return PATH.getBookDir() + bookId + "/";
    }

    public static String getBookDataPath(int bookId) {
        return PATH.getCacheDir() + bookId + ".data";
    }

    public static String getBookIndexPath(int bookId) {
        return PATH.getCacheDir() + bookId + ".idx";
    }
}
