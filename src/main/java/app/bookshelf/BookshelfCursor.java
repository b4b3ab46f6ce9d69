/*
 * Wraps a bookshelf database cursor. The constructor looks up each column index once by name, and
 * loadBooks reads a range of rows into BookHolder objects. For rows with a nonzero book id it also
 * adds download progress from DownloadManager. columns and rows describe the shelf grid and are
 * used only by getPageSize. Column indices are never re-read, so any cursor later given to
 * setCursor must have the same columns as the one given to the constructor.
 */
package app.bookshelf;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import com.torbedor.iReader.bookshelf.item.BookStatus;

import java.util.ArrayList;
import java.util.List;

import alrebex.DownloadInfo2;

import download.DownloadManager;

public class BookshelfCursor {

	public Cursor cursor;

	public int columns;
	public int rows;
	/**
	 * Row count taken by the constructor or by setCursor; getCursorCount asks the cursor again on
	 * every call.
	 */
	public int count;
	public int idColumn;
	public int nameColumn;
	public int typeColumn;
	public int pathColumn;
	public int ext2Column;
	public int bookIdColumn;
	public int authorColumn;
	public int pinyinColumn;
	public int ext3Column;
	public int coverPathColumn;
	public int newChapCountColumn;
	public int readSummaryColumn;
	public int readPositionColumn;
	public int readPercentColumn;
	public int coverUsedefColumn;

	public BookshelfCursor(Context context, Cursor cursor) {
		// Delegates to the cursor constructor; the context is not kept.
		this(cursor);
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
		count = getCursorCount();
	}

	public int getCachedCount() {
		return count;
	}

	/**
	 * Never less than one full page of columns * rows cells.
	 */
	public int getPageSize() {
		// With 3 columns and 4 rows, a 5-row cursor gives 12, which pads the page with empty
		// cells, while a 20-row cursor gives 20.
		int cc = getCursorCount();
		if (cc < (columns * rows)) {
			return columns * rows;
		} else {
			return getCursorCount();
		}

	}

	public Cursor getCursor() {
		return cursor;
	}

	public int getCursorCount() {
		// A null cursor counts as zero rows, so loadBooks returns an empty list for it whenever
		// the start position is not negative.
		return cursor == null ? 0 : cursor.getCount();
	}

	public int getColumns() {
		return columns;
	}

	public int getRows() {
		return rows;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public BookshelfCursor(Cursor cursor) {

		this.cursor = cursor;

		if (this.cursor != null) {
			// getColumnIndex returns -1 for any column the query did not select.
			nameColumn = this.cursor.getColumnIndex("name");
			idColumn = this.cursor.getColumnIndex("_id");
			coverPathColumn = this.cursor.getColumnIndex("coverpath");
			typeColumn = this.cursor.getColumnIndex("type");
			coverUsedefColumn = this.cursor.getColumnIndex("coverusedef");
			pathColumn = this.cursor.getColumnIndex("path");
			bookIdColumn = this.cursor.getColumnIndex("bookid");
			newChapCountColumn = this.cursor.getColumnIndex("newchapcount");
			pinyinColumn = this.cursor.getColumnIndex("pinyin");
			ext3Column = this.cursor.getColumnIndex("ext_txt3");

			authorColumn = this.cursor.getColumnIndex("author");
			readSummaryColumn = this.cursor.getColumnIndex("readsummary");
			readPercentColumn = this.cursor.getColumnIndex("readpercent");
			readPositionColumn = this.cursor.getColumnIndex("readposition");
			ext2Column = this.cursor.getColumnIndex("ext_int2");

			count = this.cursor.getCount();
		}
	}

	public BookStatus getBookStatus(String path) {

		// path must be non-null. The status is keyed by the path's hash code and keeps its default
		// values when there is no download record.
		BookStatus bookStatus = new BookStatus(path.hashCode());
		DownloadInfo2 downInfo = DownloadManager.getInstance().getDownloadInfo(path);
		if (downInfo == null)
			return bookStatus;
		// A zero total leaves progress at 0 instead of dividing by zero; otherwise, for example,
		// 512 of 2048 gives 0.25.
		if (downInfo.totalSize == 0) {
			bookStatus.progress = 0.0F;
		} else {
			bookStatus.progress = (float) downInfo.completedSize / downInfo.totalSize;
		}
		bookStatus.status = downInfo.status;
		return bookStatus;
	}

	public List<BookHolder> loadBooks(int startPosition, int size) {

		// end is inclusive and is clamped to the last row: start 8 and size 6 on a 10-row cursor
		// read rows 8 and 9.
		int end = (startPosition + size) - 1;
		List<BookHolder> books = new ArrayList<BookHolder>();

		if (end >= getCursorCount()) {
			end = getCursorCount() - 1;
		}

		for (int i = startPosition; i <= end; i++) {

			BookHolder holder = new BookHolder();

			// A failure while reading a row is logged, and the partly filled holder is still
			// added, so the list has one entry for each row in range.
			try {
				cursor.moveToPosition(i);

				holder.mID = cursor.getInt(idColumn);
				holder.mBookName = cursor.getString(nameColumn);
				holder.mBookType = cursor.getInt(typeColumn);
				// A coverusedef value of 0 marks the cover as one to update.
				holder.mIsUpdateCover = (cursor.getInt(coverUsedefColumn) == 0);
				holder.mCoverPath = cursor.getString(coverPathColumn);
				holder.mBookPath = cursor.getString(pathColumn);
				holder.mBookId = cursor.getInt(bookIdColumn);

				holder.mNewChapter = false;
				if (cursor.getInt(newChapCountColumn) > 0) {
					holder.mNewChapter = true;
				}

				holder.mAuthor = cursor.getString(authorColumn);
				holder.mReadsummary = cursor.getString(readSummaryColumn);
				holder.mReadPosition = cursor.getString(readPositionColumn);
				holder.mReadPercent = cursor.getString(readPercentColumn);

				// When no cover is stored and the book path has a non-empty file name without its
				// extension, a cover path is derived from the book path.
				if (TextUtils.isEmpty(holder.mCoverPath) && !TextUtils.isEmpty(FILE.getNameNoPostfix(holder.mBookPath))) {
					holder.mCoverPath = PATH.getCoverPathName(holder.mBookPath);
				}

				holder.mChapterCount = cursor.getInt(ext2Column);

			} catch (Exception e) {
				LOG.e(e);
			}

			// Only rows with a nonzero book id look up download state; all other rows get a
			// default status.
			if (holder.mBookId != 0) {
				holder.bookStatus = getBookStatus(holder.mBookPath);
			} else {
				holder.bookStatus = new BookStatus();
			}

			books.add(holder);
		}
		return books;
	}
}
