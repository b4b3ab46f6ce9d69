package app.cartoon;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * A cartoon's chapter list and reading state kept on disk, one file per cartoon id.
 */
public class CartoonBookManager {
    private static final CartoonBookManager sInstance = new CartoonBookManager();

    public static CartoonBookManager getInstance() {
        return sInstance;
    }

    public void removeBook(String bookId) {
        FILE.delete(PATH.getCacheDir() + "cartoon_" + bookId);
    }
}
