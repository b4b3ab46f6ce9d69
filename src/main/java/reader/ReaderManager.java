package reader;

import com.torbedor.iReader.DB.SPHelper;

/**
 * 阅读与听书共用的设置项读写
 */
public class ReaderManager {
    private static volatile ReaderManager sInstance;

    public static ReaderManager getInstance() {
        if (sInstance == null) {
            synchronized (ReaderManager.class) {
                if (sInstance == null) {
                    sInstance = new ReaderManager();
                }
            }
        }
        return sInstance;
    }

    public void putInt(String key, int value) {
        SPHelper.getInstance().setInt(key, value);
    }
}
