/*
 * Wraps a cursor over shelf entries. The constructor looks up the book and shelf-item column
 * indices once. getShelfItem turns one row into a ShelfItem holding its id, type, order, order
 * within a folder and class. A null cursor stands for a single placeholder entry: getItemCount
 * counts it as one, and getShelfItem returns it with type 5. getBookStatus reads download progress
 * for a path from DownloadManager.
 */
package app.bookshelf;

import android.content.Context;
import android.database.Cursor;

import com.torbedor.iReader.bookshelf.item.BookStatus;

import alrebex.DownloadInfo2;

import download.DownloadManager;

public class ShelfItemCursor {

	public Cursor cursor;

	public int columns;
	public int rows;
	public int idColumn;
	public int nameColumn;
	public int typeColumn;
	public int pathColumn;
	public int bookIdColumn;
	public int authorColumn;
	public int coverPathColumn;
	public int newChapCountColumn;
	public int readSummaryColumn;
	public int readPositionColumn;
	public int readPercentColumn;
	public int coverUsedefColumn;

	public int classColumn;
	public int shelfItemIdColumn;
	public int shelfItemTypeColumn;
	public int shelfItemOrderColumn;
	public int shelfItemOrderInFolderColumn;
	public int shelfItemClassColumn;

	public ShelfItemCursor(Context context, Cursor cursor) {
		this(cursor);
	}

	/**
	 * Closes the previous cursor if it is replaced by another one.
	 */
	public void setCursor(Cursor cursor) {
		// Column indices from the constructor are not refreshed here, so a replacement cursor must
		// keep the same columns. Passing the current cursor again does not close it.
		if (this.cursor != null && this.cursor != cursor && !this.cursor.isClosed()) {
			this.cursor.close();
		}

		this.cursor = cursor;
	}

	public Cursor getCursor() {
		return cursor;
	}

	public int getItemCount() {

		// A null cursor reports one item, which matches the placeholder that getShelfItem returns.
		return cursor != null ? cursor.getCount() : 1;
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

	public ShelfItemCursor(Cursor cursor) {

		this.cursor = cursor;

		if (this.cursor != null) {
			nameColumn = this.cursor.getColumnIndex("name");
			idColumn = this.cursor.getColumnIndex("_id");
			coverPathColumn = this.cursor.getColumnIndex("coverpath");
			typeColumn = this.cursor.getColumnIndex("type");
			coverUsedefColumn = this.cursor.getColumnIndex("coverusedef");
			pathColumn = this.cursor.getColumnIndex("path");
			bookIdColumn = this.cursor.getColumnIndex("bookid");
			newChapCountColumn = this.cursor.getColumnIndex("newchapcount");

			authorColumn = this.cursor.getColumnIndex("author");
			readSummaryColumn = this.cursor.getColumnIndex("readsummary");
			readPercentColumn = this.cursor.getColumnIndex("readpercent");
			readPositionColumn = this.cursor.getColumnIndex("readposition");
			classColumn = this.cursor.getColumnIndex("class");

			shelfItemIdColumn = this.cursor.getColumnIndex("shelfItemId");
			shelfItemTypeColumn = this.cursor.getColumnIndex("shelfItemType");
			shelfItemOrderColumn = this.cursor.getColumnIndex("shelfItemOrder");
			shelfItemOrderInFolderColumn = this.cursor.getColumnIndex("shelfItemOrderInFolder");
			shelfItemClassColumn = this.cursor.getColumnIndex("shelfItemClass");

		}
	}

	public BookStatus getBookStatus(String path) {

		// path must be non-null. Without a download record, the status keeps only its hash-based
		// id; a zero total leaves progress at 0 instead of dividing by zero.
		BookStatus bookStatus = new BookStatus(path.hashCode());
		DownloadInfo2 downInfo = DownloadManager.getInstance().getDownloadInfo(path);
		if (downInfo == null)
			return bookStatus;
		if (downInfo.totalSize == 0) {
			bookStatus.progress = 0.0F;
		} else {
			bookStatus.progress = (float) downInfo.completedSize / downInfo.totalSize;
		}
		bookStatus.status = downInfo.status;
		return bookStatus;
	}

	/**
	 * Returns null when the row cannot be read.
	 */
	public ShelfItem getShelfItem(int position) {

		if (cursor == null) {
			ShelfItem item = new ShelfItem();
			item.shelfItemType = 5;
			return item;
		}

		// Positions past the end are clamped to the last row, so 12 on a 10-row cursor reads row
		// 9. On an empty cursor this gives -1, which moveToPosition rejects.
		if (position >= cursor.getCount()) {
			position = cursor.getCount() - 1;
		}

		ShelfItem shelfItem = null;
		if (cursor.moveToPosition(position)) {
			try {
				ShelfItem item = new ShelfItem();
				// Only the five shelfItem columns are read here; this method does not use the book
				// columns resolved in the constructor.
				item.shelfItemId = cursor.getInt(shelfItemIdColumn);
				item.shelfItemType = cursor.getInt(shelfItemTypeColumn);
				item.shelfItemOrder = cursor.getInt(shelfItemOrderColumn);
				item.shelfItemOrderInFolder = cursor.getInt(shelfItemOrderInFolderColumn);
				item.shelfItemClass = cursor.getString(shelfItemClassColumn);
				shelfItem = item;
			} catch (Exception e) {
			}
		}
		return shelfItem;
	}
}
