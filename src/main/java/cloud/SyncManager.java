package cloud;

import app.bookshelf.sync.BookshelfSyncManager;

/**
 * 触发书架同步：非强制同步按自动同步处理（不弹进度框和提示）
 */
public class SyncManager {
    private static volatile SyncManager sInstance;
    private volatile boolean mForceSync;

    public static SyncManager getInstance() {
        if (sInstance == null) {
            synchronized (SyncManager.class) {
                if (sInstance == null) {
                    sInstance = new SyncManager();
                }
            }
        }
        return sInstance;
    }

    public void setForceSync(boolean force) {
        mForceSync = force;
    }

    public void startSync() {
        BookshelfSyncManager.getInstance().startSync(!mForceSync);
    }

    /** Runs the shelf sync again as set (automatic unless forced). */
    public void refresh() {
        startSync();
    }
}
