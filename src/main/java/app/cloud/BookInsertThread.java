/*
 * Inserts each selected book that is not already on the shelf into the database from a background
 * thread. The callback hears 0 on start, 1 on cancel and 2 when the list is done. Each insert
 * stands alone, with no transaction around the loop.
 */
package app.cloud;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

import app.model.AlreBex;

import java.util.List;
import java.util.UUID;

public class BookInsertThread extends Thread {

	public List<AlreBex> books;
	public CloudFragment.ImportCallback callback;
	public volatile boolean cancelled = false;

	public BookInsertThread(CloudFragment.ImportCallback callback, List<AlreBex> books) {
		super();
		this.callback = callback;
		this.books = books;
		cancelled = false;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		super.run();

		if (callback != null) {
			callback.onStateChanged(0);
		}

		int length = books == null ? 0 : books.size();

		for (int i = 0; i < length; i++) {

			// 停止
			if (cancelled) {
				if (callback != null) {
					callback.onStateChanged(1);
				}
				return;
			}

			AlreBex item = books.get(i);

			// 排除已存在书籍
			if (!item.mSelect || item.mIsInBookShelf) {
				continue;
			}

			BookItem book = new BookItem();
			// Local books get id 0. Any other id must be numeric: a parse failure throws out of
			// run(), and no further state is reported.
			book.mBookID = item.localBook ? 0 : Integer.parseInt(item.bookId);
			book.mName = item.getBookName();

			// 定义文件名,有文件名则取文件名，否则构建一个文件名
			if (!TextUtils.isEmpty(item.filePath)
					&& FILE.isExist(item.filePath)) {
				// A path is kept only if it is non-empty and the file exists; otherwise a random
				// UUID string becomes the file name.
				book.mFile = item.filePath;
			} else {
				String uuid = UUID.randomUUID().toString();
				book.mFile = uuid;
			}

			DBAdapter.getInstance().insertBook(book);
		}

		if (callback != null) {
			callback.onStateChanged(2);
		}
	}

}
