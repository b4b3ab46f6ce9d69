package app.epub;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;

/**
 * EPUB books' parsed caches, a folder per book file.
 */
public class EpubManager {
    private static final EpubManager sInstance = new EpubManager();
    private final CacheManager mCacheManager = new CacheManager();

    public static EpubManager getInstance() {
        return sInstance;
    }

    public CacheManager getCacheManager() {
        return mCacheManager;
    }

    public static class CacheManager {

        public void remove(String bookPath) {
            FILE.delete(PATH.getCacheDir() + "epub_" + MD5.md5(bookPath));
        }
    }
}
