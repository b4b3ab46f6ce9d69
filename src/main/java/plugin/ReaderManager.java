package plugin;

import com.torbedor.iReader.plugin.AbsPlugin;

/** Installs the reader's plugins one at a time. */
public class ReaderManager {
    private static final ReaderManager sInstance = new ReaderManager();

    public static ReaderManager getInstance() {
        return sInstance;
    }

    public synchronized boolean installPlugin(AbsPlugin plugin) {
        return plugin.install();
    }
}
