package app.slide;

import app.alarm2.TaskFileStore;

/** The backup directory's archived config files: only the current user's are kept. */
public class ArchiveManager {
    private static final ArchiveManager sInstance = new ArchiveManager();

    public static ArchiveManager getInstance() {
        return sInstance;
    }

    public void flush() {
        TaskFileStore.getInstance().clearStaleFiles();
    }
}
