package app.booksync;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.read.Book.BookItem;

/** Shelf books as the cloud shelf knows them: a book's cloud id, and taking a cloud book off the shelf. */
public final class BookSyncManager {

	private static final BookSyncManager INSTANCE = new BookSyncManager();

	public static BookSyncManager getInstance() {
		return INSTANCE;
	}

	/** The cloud id of a synced shelf book (its local book id, else its store id); "" when the cloud does not hold it. */
	public String findBookId(BookHolder book) {
		if (book == null || !book.mIsCloudSynced) {
			return "";
		}
		if (book.mLocalBookId != null && !book.mLocalBookId.isEmpty()) {
			return book.mLocalBookId;
		}
		return book.mBookId > 0 ? String.valueOf(book.mBookId) : "";
	}

	/** Deletes the shelf record of the book with this cloud id and refreshes the shelf. */
	public void removeBook(String id) {
		BookItem item = DBAdapter.getInstance().queryBookByLocalId(id);
		if (item == null) {
			item = DBAdapter.getInstance().queryBookByBookId(id);
		}
		if (item != null) {
			DBAdapter.getInstance().deleteBook(item.mID);
			APP.sendEmptyMessage(920024);
		}
	}

	/** Takes the cloud book download saving to path out of the download queue. */
	public void removeTask(String path) {
		alrebex.DownloadTask task = download.DownloadManager.getInstance().getDownloadTask(path);
		if (task != null && task.mIsDownloadSyncBook) {
			download.DownloadManager.getInstance().finishTask(path);
		}
	}

	/** Stops the running cloud book download saving to path and drops it. */
	public void cancelTask(String path) {
		alrebex.DownloadTask task = download.DownloadManager.getInstance().getDownloadTask(path);
		if (task != null && task.mIsDownloadSyncBook) {
			task.pause();
			download.DownloadManager.getInstance().cancelDownload(path);
		}
	}
}
