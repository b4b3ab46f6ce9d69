package app.bookshelf.sync;

/**
 * Brings the shelf up to date with its tables (after they were rebuilt): the shelf data is read
 * again, and the purchases with it.
 */
public class ShelfSyncManager {
	private static final ShelfSyncManager INSTANCE = new ShelfSyncManager();

	public static ShelfSyncManager getInstance() {
		return INSTANCE;
	}

	public void refresh() {
		BookshelfSyncManager.getInstance().markNeedReload();
		BookshelfSyncManager.getInstance().reloadIfNeeded();
	}
}
