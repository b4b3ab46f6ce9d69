package app.voice;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * The audio caches of listening books, one per book type (26, 27): a folder per book id.
 */
public class VoiceCacheManager {
    private static final VoiceCacheManager sInstance = new VoiceCacheManager();

    public static VoiceCacheManager getInstance() {
        return sInstance;
    }

    public Cache getCache(int type) {
        return new Cache(PATH.getCacheDir() + "voice_" + type + "/");
    }

    public static class Cache {
        private final String mDir;

        Cache(String dir) {
            mDir = dir;
        }

        public void remove(String bookId) {
            FILE.delete(mDir + bookId);
        }
    }
}
