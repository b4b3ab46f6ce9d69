/*
 * Loads the bookshelf from the local database into memory and writes cloud shelf data back into
 * it. reload clears allBooks, then loadShelfItems reads the top-level shelf rows (books, folders
 * and hidden items) and loadFolderBooks groups foldered books by class. Both loaders build books
 * with readBook, which caches column indexes in static fields on first use, and both add to
 * bookCount. The write paths (syncCloudBooks, rewriteShelf, updateBookFolders,
 * fixLocalFolderNames) run inside a DBAdapter transaction and end by calling markNeedReload, so
 * that a later reload sees the new rows. Shelf item types are integers: 2 is a folder, 1 a book
 * placed directly on the shelf, 3 a book inside a folder, and 4 a hidden item.
 */
package app.bookshelf.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.bookshelf.ShelfItem;
import cloudsync.BookshelfCloudSync;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import player.PlayerManager;

public class ShelfSyncManager2 {
	/**
	 * readBook fills this only for book types 26 and 27, through a task posted to the main thread.
	 * The list can therefore grow after the read that produced the book has returned. reload
	 * clears it.
	 */
	public CopyOnWriteArrayList<BookHolder> allBooks = new CopyOnWriteArrayList<BookHolder>();
	/**
	 * Maps a folder class to the books in that folder. loadFolderBooks rebuilds the whole map on
	 * every reload.
	 */
	public ConcurrentHashMap<String, CopyOnWriteArrayList<BookHolder>> folderBooks;

	/**
	 * Visible top-level items in query order. The positions stored in folderIndexes point into
	 * this list.
	 */
	public CopyOnWriteArrayList<BookshelfSyncManager.ShelfItem> shelfItems;
	/**
	 * Holds the type-4 rows. The list is created once and then cleared and refilled on each
	 * loadShelfItems call.
	 */
	public CopyOnWriteArrayList<BookshelfSyncManager.ShelfItem> hiddenItems;

	/**
	 * Positions in shelfItems that hold folder entries. It stays null when the last load read no
	 * folder.
	 */
	public HashSet<Integer> folderIndexes;
	/**
	 * Counts books with a server id above 0. loadShelfItems resets it and loadFolderBooks only
	 * adds to it, so the two must run in that order.
	 */
	public int bookCount;

	/**
	 * Instance cache of shelf-item column indexes. A value of -1 means not yet resolved.
	 * loadFolderBooks may also set shelfItemClassColumn on its own.
	 */
	public int shelfItemIdColumn = -1;
	public int shelfItemTypeColumn;
	public int shelfItemOrderColumn;
	public int shelfItemOrderInFolderColumn;
	public int shelfItemClassColumn;

	/**
	 * Instance cache for readResourceColumns. A value of -1 means the resource columns have not
	 * been looked up yet.
	 */
	public int itemResourceTypeColumn = -1;
	public int itemResourceNameColumn;
	public int itemResourceIdColumn;
	public int itemResourceVersionColumn;

	/**
	 * Static cache of book column indexes, shared by every instance. It is resolved from the first
	 * cursor given to readBook while bookIdColumnIndex is -1. Every later cursor is read at those
	 * same positions until something resets bookIdColumnIndex, as loadBooksByClass does.
	 */
	public static int bookIdColumnIndex = -1;
	public static int bookIdOnServerColumn = -1;
	public static int bookNameColumn = -1;
	public static int bookTypeColumn = -1;
	public static int coverUsedDefColumn = -1;
	public static int coverPathColumn = -1;
	public static int bookPathColumn = -1;
	public static int authorColumn = -1;
	public static int newChapCountColumn = -1;
	public static int readSummaryColumn = -1;
	public static int readPositionColumn = -1;
	public static int readPercentColumn = -1;
	public static int bookClassColumn = -1;
	public static int bookShelfOrderColumn = -1;
	public static int bookFolderOrderColumn = -1;
	public static int resourceIdColumn = -1;
	public static int resourceNameColumn = -1;
	public static int resourceTypeColumn = -1;
	public static int resourceVersionColumn = -1;
	public static int downTotalSizeColumn = -1;
	public static int extTxt3Column = -1;
	public static int extInt1Column = -1;
	public static int charsetColumn = -1;
	public static int pinyinColumn = -1;
	public static int readLastTimeColumn = -1;
	public static int readZoomColumn = -1;
	public static int readOffsetXColumn = -1;
	public static int readOffsetYColumn = -1;
	public static int isbnColumn = -1;
	public static int publisherColumn = -1;
	public static int publishDateColumn = -1;
	public static int tagsColumn = -1;
	public static int downUrlColumn = -1;
	public static int downStatusColumn = -1;
	public static int shelfCanDelColumn = -1;
	public static int shelfWeightColumn = -1;
	public static int shelfHideColumn = -1;
	public static int autoOrderColumn = -1;
	public static int bookStatusColumn = -1;
	public static int readTotalTimeColumn = -1;
	public static int extTxt1Column = -1;
	public static int spareColumn = -1;
	public static int extTxt2Column = -1;
	public static int extInt2Column = -1;
	public static int extInt3Column = -1;
	public static int lastUpdateTimeColumn = -1;
	public static int isPurchasedColumn = -1;

	public static int isFromColumn = -1;

	public static int isRealAddShelfColumn = -1;

	public static int localBookIdColumn = -1;
	public static int localBookFileMd5Column = -1;
	public static int isCloudSyncedColumn = -1;
	public static int coverIdColumn = -1;
	public static int coverNameColumn = -1;

	public static int cloudLocalBookSizeColumn = -1;

	public void clearAllBooks() {
		allBooks.clear();
	}

	/**
	 * 读取book,需要初始化时循环使用，不建议修改该方法
	 */
	public BookHolder readBook(Cursor c) {
		BookHolder book = new BookHolder();
		// The name lookup runs only while the flag column is unresolved, so a long cursor pays for
		// it once. getColumnIndex yields -1 for any name the query lacks.
		if (bookIdColumnIndex == -1) {
			bookIdColumnIndex = c.getColumnIndex("id");
			bookNameColumn = c.getColumnIndex("name");
			bookTypeColumn = c.getColumnIndex("type");
			coverUsedDefColumn = c.getColumnIndex("coverusedef");
			coverPathColumn = c.getColumnIndex("coverpath");
			bookPathColumn = c.getColumnIndex("path");
			bookIdOnServerColumn = c.getColumnIndex("bookid");
			newChapCountColumn = c.getColumnIndex("newchapcount");
			authorColumn = c.getColumnIndex("author");
			readSummaryColumn = c.getColumnIndex("readsummary");
			readPositionColumn = c.getColumnIndex("readposition");
			readPercentColumn = c.getColumnIndex("readpercent");
			bookClassColumn = c.getColumnIndex("class");
			bookShelfOrderColumn = c.getColumnIndex("shelfItemOrder");
			bookFolderOrderColumn = c
					.getColumnIndex("shelfItemOrderInFolder");
			downTotalSizeColumn = c.getColumnIndex("downtotalsize");
			resourceIdColumn = c.getColumnIndex("resource_id");
			resourceNameColumn = c.getColumnIndex("resource_name");
			resourceTypeColumn = c.getColumnIndex("resource_type");
			resourceVersionColumn = c.getColumnIndex("resource_version");

			extTxt3Column = c.getColumnIndex("ext_txt3");
			extTxt2Column = c.getColumnIndex("ext_txt2");
			extInt1Column = c.getColumnIndex("ext_int1");
			extInt2Column = c.getColumnIndex("ext_int2");
			extInt3Column = c.getColumnIndex("ext_int3");
			charsetColumn = c.getColumnIndex("charset");
			pinyinColumn = c.getColumnIndex("pinyin");
			readLastTimeColumn = c.getColumnIndex("readlasttime");
			readZoomColumn = c.getColumnIndex("readzoom");
			readOffsetXColumn = c.getColumnIndex("readoffsetx");
			readOffsetYColumn = c.getColumnIndex("readoffsety");
			isbnColumn = c.getColumnIndex("isbn");
			publisherColumn = c.getColumnIndex("pubisher");
			publishDateColumn = c.getColumnIndex("publishdate");
			tagsColumn = c.getColumnIndex("tags");
			downStatusColumn = c.getColumnIndex("downstatus");
			downUrlColumn = c.getColumnIndex("downurl");

			shelfCanDelColumn = c
					.getColumnIndex("shelfcandel");
			shelfWeightColumn = c
					.getColumnIndex("shelfweight");
			shelfHideColumn = c.getColumnIndex("shelfhide");
			autoOrderColumn = c
					.getColumnIndex("autoorder");
			bookStatusColumn = c.getColumnIndex("bookstatus");
			readTotalTimeColumn = c
					.getColumnIndex("readtotaltime");
			extTxt1Column = c.getColumnIndex("ext_txt1");
			lastUpdateTimeColumn = c.getColumnIndex("last_update_time");
			isPurchasedColumn = c.getColumnIndex("is_purchased");

			isFromColumn = c.getColumnIndex("is_from");

			isRealAddShelfColumn = c.getColumnIndex("is_real_add_shelf");

			localBookFileMd5Column = c
					.getColumnIndex("local_book_file_md5");
			isCloudSyncedColumn = c
					.getColumnIndex("is_cloud_synced");
			coverIdColumn = c
					.getColumnIndex("cover_id");
			coverNameColumn = c.getColumnIndex("cover_name");

			cloudLocalBookSizeColumn = c
					.getColumnIndex("cloud_local_book_size");
			localBookIdColumn = c
					.getColumnIndex("local_book_id");
		}

		book.mID = c.getInt(bookIdColumnIndex);
		book.mBookId = c.getInt(bookIdOnServerColumn);
		book.mBookName = c.getString(bookNameColumn);
		book.mBookType = c.getInt(bookTypeColumn);
		// Stored 0 becomes true here. insertBook binds 0 for true, so a read followed by an insert
		// keeps the stored value.
		book.mIsUpdateCover = (c.getInt(coverUsedDefColumn) == 0);
		book.mCoverPath = c.getString(coverPathColumn);
		book.mBookPath = c.getString(bookPathColumn);
		book.mNewChapCount = c.getInt(newChapCountColumn);
		// For example, 3 new chapters sets the flag to true, and 0 sets it to false.
		book.mNewChapter = book.mNewChapCount > 0 ? true : false;
		book.mAuthor = c.getString(authorColumn);
		book.mReadsummary = c.getString(readSummaryColumn);
		book.mReadPosition = c.getString(readPositionColumn);
		book.mReadPercent = c.getString(readPercentColumn);
		book.mBookClass = c.getString(bookClassColumn);
		book.mShelfOrder = c.getLong(bookShelfOrderColumn);
		book.mFolderOrder = c.getLong(bookFolderOrderColumn);
		book.mDownTotalSize = c.getInt(downTotalSizeColumn);
		book.mResourceId = c.getInt(resourceIdColumn);
		book.mResourceName = c.getString(resourceNameColumn);
		book.mResourceType = c.getInt(resourceTypeColumn);
		book.mResourceVersion = c.getInt(resourceVersionColumn);

		// The generic ext_* columns carry named fields here. insertBook must bind the same fields
		// to their matching parameter positions.
		book.mQuanPin = c.getString(extTxt3Column);
		book.mBookSrc = c.getInt(extInt1Column);
		book.mCharset = c.getString(charsetColumn);
		book.mPinYin = c.getString(pinyinColumn);
		book.mReadTime = c.getString(readLastTimeColumn);
		book.mReadZoom = c.getInt(readZoomColumn);
		book.mReadOffsetX = c.getString(readOffsetXColumn);
		book.mReadOffsetY = c.getString(readOffsetYColumn);
		book.mISBN = c.getString(isbnColumn);
		book.mPublisher = c.getString(publisherColumn);
		book.mDRMToken = c.getString(publishDateColumn);// 其实名为publishDate,实际表示的是DRMToken
		book.mTags = c.getString(tagsColumn);
		book.mDownStatus = c.getInt(downStatusColumn);
		book.mDownUrl = c.getString(downUrlColumn);

		// Stored flags are ints, and any positive value counts as true.
		book.mIsDeleteable = c.getInt(shelfCanDelColumn) > 0;
		book.mShelfOrderWeight = c.getInt(shelfWeightColumn);
		book.mShelfHide = c.getInt(shelfHideColumn) > 0;
		book.mAutoOrder = c.getInt(autoOrderColumn);
		book.mBookOverStatus = c.getInt(bookStatusColumn);
		book.mReadTotalTime = c.getInt(readTotalTimeColumn);
		book.mLastUploadDate = c.getString(extTxt1Column);
		book.mLastRestoreDate = c.getString(extTxt2Column);

		book.mChapterCount = c.getInt(extInt2Column);
		book.mWordCount = c.getInt(extInt3Column);

		book.mFrom = c.getString(isFromColumn);

		// This mapping is inverted. A stored 0 or a negative value gives true, and a stored 1
		// gives false. insertBook writes 0 for true and 1 for false, so the stored value survives
		// a round trip.
		book.mRealAddShelf = c.getInt(isRealAddShelfColumn) < 1 ? true : false;

		book.mLocalBookFileMd5 = c.getString(localBookFileMd5Column);
		book.mIsCloudSynced = c.getInt(isCloudSyncedColumn) > 0;
		book.mCoverId = c.getString(coverIdColumn);
		book.mCoverName = c.getString(coverNameColumn);

		book.mCloudLocalBookSize = c.getInt(cloudLocalBookSizeColumn);
		book.mLocalBookId = c.getString(localBookIdColumn);
		
		// A book with server id 0 whose type is not 29 gets initState with true. Every other book
		// gets false.
		if (book.mBookId == 0 && book.mBookType != 29) {
			book.bookStatus = DBAdapter.getInstance().initState(
					book.mBookPath, true);
		} else {
			book.bookStatus = DBAdapter.getInstance().initState(
					book.mBookPath, false);
		}
		// Only types 26 and 27 read the play state and join allBooks. Both steps run later on the
		// main thread, while readBook has already returned the holder.
		if (book.mBookType == 27
				|| book.mBookType == 26) {
			IreaderApplication.getInstance().runOnMainThread(new Runnable() {

				@Override
				public void run() {
					// The flag is true only when the reported play state equals 3.
					book.mIsPlayingVoice = PlayerManager.getInstance().getPlayState(book.mBookId) == 3;
					allBooks.add(book);
				}
			});
		}
		// Runs after the fields above are filled, because getBookStatus receives the populated
		// holder.
		book.mReadPositionStr = BookshelfSyncManager.getInstance().getBookStatus(book);
		book.lastUpdateTime = c.getString(lastUpdateTimeColumn);
		book.mIsPurchased = c.getString(isPurchasedColumn);
		return book;
	}

	/**
	 * Reads the type, orders and class of one shelf row. shelfItemIdColumn only serves as the
	 * resolved flag for the cache; the row id itself is not copied into the item.
	 */
	private ShelfItem readShelfItem(Cursor c) {
		ShelfItem item = new ShelfItem();
		if (shelfItemIdColumn == -1) {
			shelfItemIdColumn = c.getColumnIndex("shelfItemId");
			shelfItemTypeColumn = c.getColumnIndex("shelfItemType");
			shelfItemOrderColumn = c.getColumnIndex("shelfItemOrder");
			shelfItemOrderInFolderColumn = c
					.getColumnIndex("shelfItemOrderInFolder");
			shelfItemClassColumn = c.getColumnIndex("shelfItemClass");
		}

		item.shelfItemType = c.getInt(shelfItemTypeColumn);
		item.shelfItemOrder = c.getInt(shelfItemOrderColumn);
		item.shelfItemOrderInFolder = c.getInt(shelfItemOrderInFolderColumn);
		item.shelfItemClass = c.getString(shelfItemClassColumn);
		return item;
	}

	/**
	 * Binds one booklist row to the 48-placeholder insert and executes it. clearBindings comes
	 * first, so any value skipped below is null instead of the previous book's value. Empty or
	 * null strings are skipped and therefore stored as null. Position 1 is never bound, so it is
	 * always inserted as null.
	 */
	private long insertBook(SQLiteStatement stmt, BookHolder book, String bookClass) {
		stmt.clearBindings();
		if (!TextUtils.isEmpty(book.getBookPath())) {
			stmt.bindString(2, book.getBookPath());
		}
		if (!TextUtils.isEmpty(book.mBookName)) {
			stmt.bindString(3, book.mBookName);
		}
		// String.valueOf of an int is never empty, so the type is always bound, as text.
		if (!TextUtils.isEmpty(String.valueOf(book.mBookType))) {
			stmt.bindString(4, String.valueOf(book.mBookType));
		}
		if (!TextUtils.isEmpty(book.mCoverPath)) {
			stmt.bindString(5, book.mCoverPath);
		}
		// Inverse of the readBook mapping: a true mIsUpdateCover is written as 0.
		stmt.bindLong(6, book.mIsUpdateCover ? 0 : 1);
		if (!TextUtils.isEmpty(book.mCharset)) {
			stmt.bindString(7, book.mCharset);
		}
		if (!TextUtils.isEmpty(book.getPinYin())) {
			stmt.bindString(8, book.getPinYin());
		}
		if (!TextUtils.isEmpty(book.mReadPosition)) {
			stmt.bindString(9, book.mReadPosition);
		}
		if (!TextUtils.isEmpty(book.mReadPercent)) {
			stmt.bindString(10, book.mReadPercent);
		}
		if (!TextUtils.isEmpty(book.mReadTime)) {
			stmt.bindString(11, book.mReadTime);
		}
		stmt.bindLong(12, book.mReadTotalTime);
		if (!TextUtils.isEmpty(book.mReadsummary)) {
			stmt.bindString(13, book.mReadsummary);
		}
		stmt.bindLong(14, book.mReadZoom);
		if (!TextUtils.isEmpty(book.mReadOffsetX)) {
			stmt.bindString(15, book.mReadOffsetX);
		}
		if (!TextUtils.isEmpty(book.mReadOffsetY)) {
			stmt.bindString(16, book.mReadOffsetY);
		}
		if (!TextUtils.isEmpty(book.mAuthor)) {
			stmt.bindString(17, book.mAuthor);
		}
		stmt.bindLong(18, book.mBookId);
		if (!TextUtils.isEmpty(book.mISBN)) {
			stmt.bindString(19, book.mISBN);
		}
		if (!TextUtils.isEmpty(book.mPublisher)) {
			stmt.bindString(20, book.mPublisher);
		}
		if (!TextUtils.isEmpty(book.mDRMToken)) {
			stmt.bindString(21, book.mDRMToken);
		}
		// The folder class comes from the parameter, not from book.mBookClass, so the caller
		// decides which folder the row lands in.
		if (!TextUtils.isEmpty(bookClass)) {
			stmt.bindString(22, bookClass);
		}
		if (!TextUtils.isEmpty(book.mTags)) {
			stmt.bindString(23, book.mTags);
		}
		if (!TextUtils.isEmpty(book.mDownUrl)) {
			stmt.bindString(24, book.mDownUrl);
		}
		stmt.bindLong(25, book.mDownTotalSize);
		stmt.bindLong(26, book.mShelfOrderWeight);
		stmt.bindLong(27, book.mIsDeleteable ? 1 : 0);
		stmt.bindLong(28, book.mShelfHide ? 1 : 0);
		stmt.bindLong(29, book.mDownStatus);
		stmt.bindLong(30, book.mNewChapCount);
		stmt.bindLong(31, book.mAutoOrder);
		stmt.bindLong(32, book.mBookOverStatus);
		if (!TextUtils.isEmpty(book.mLastUploadDate)) {
			stmt.bindString(33, book.mLastUploadDate);
		}
		if (!TextUtils.isEmpty(book.mLastRestoreDate)) {
			stmt.bindString(34, book.mLastRestoreDate);
		}
		if (!TextUtils.isEmpty(book.getPinYinAll())) {
			stmt.bindString(35, book.getPinYinAll());
		}
		stmt.bindLong(36, book.mBookSrc);
		stmt.bindLong(37, book.mChapterCount);
		stmt.bindLong(38, book.mWordCount);
		if (!TextUtils.isEmpty(book.lastUpdateTime)) {
			stmt.bindString(39, book.lastUpdateTime);
		}
		if (!TextUtils.isEmpty(book.mIsPurchased)) {
			stmt.bindString(40, book.mIsPurchased);
		}
		if (!TextUtils.isEmpty(book.mFrom)) {
			stmt.bindString(41, book.mFrom);
		}

		// Inverse of the readBook mapping: a true mRealAddShelf is written as 0.
		stmt.bindLong(42, book.mRealAddShelf ? 0 : 1);

		if (!TextUtils.isEmpty(book.mLocalBookFileMd5)) {
			stmt.bindString(43, book.mLocalBookFileMd5);
		}
		stmt.bindLong(44, book.mIsCloudSynced ? 1 : 0);
		if (!TextUtils.isEmpty(book.mCoverId)) {
			stmt.bindString(45, book.mCoverId);
		}
		if (!TextUtils.isEmpty(book.mCoverName)) {
			stmt.bindString(46, book.mCoverName);
		}
		stmt.bindLong(47, book.mCloudLocalBookSize);
		if (!TextUtils.isEmpty(book.mLocalBookId)) {
			stmt.bindString(48, book.mLocalBookId);
		}
		// Returns the row id from executeInsert. Callers pass it to insertShelfItem to link the
		// shelf row to this book.
		return stmt.executeInsert();
	}

	/**
	 * Inserts a shelf row with the linked book id, type, shelf order, in-folder order, class and
	 * the given qp string. Only the first 6 of the 12 placeholders are bound; the rest stay null.
	 * Callers pass -1 for whichever order does not apply, and -1 as the book id for a folder row.
	 */
	private long insertShelfItem(SQLiteStatement stmt, long bookId, int itemType, int itemOrder, int orderInFolder, String bookClass,
			String qp) {
		stmt.clearBindings();
		stmt.bindLong(1, bookId);
		stmt.bindLong(2, itemType);
		stmt.bindLong(3, itemOrder);
		stmt.bindLong(4, orderInFolder);
		if (!TextUtils.isEmpty(bookClass)) {
			stmt.bindString(5, bookClass);
		}
		if (!TextUtils.isEmpty(qp)) {
			stmt.bindString(6, qp);
		}
		return stmt.executeInsert();
	}

	private CopyOnWriteArrayList<BookshelfSyncManager.ShelfItem> loadShelfItems() {
		Cursor c = null;
		CopyOnWriteArrayList<BookshelfSyncManager.ShelfItem> all = null;
		try {
			// Resets the derived state before reading, so a failed query leaves no stale folder
			// positions or count.
			folderIndexes = null;
			bookCount = 0;
			c = DBAdapter.getInstance().rawQuery(BookSHUtil.shelfItemsQuery(), null);
			if (hiddenItems == null) {
				hiddenItems = new CopyOnWriteArrayList<BookshelfSyncManager.ShelfItem>();
			}
			hiddenItems.clear();
			// The list is created only after rawQuery returns. If the query throws, this method
			// returns null. A failure mid-loop returns the rows read so far.
			all = new CopyOnWriteArrayList<BookshelfSyncManager.ShelfItem>();

			if (c != null) {
				int index = 0;
				while (c.moveToNext()) {
					BookshelfSyncManager.ShelfItem item = new BookshelfSyncManager.ShelfItem();
					item.itemInfo = readShelfItem(c);
					// Non-folder rows read their book columns from the same joined cursor. Folder
					// rows carry no book.
					if (item.itemInfo.shelfItemType != 2) {
						item.book = readBook(c);
						readResourceColumns(item.book, c);
						if (item.itemInfo.shelfItemType == 4) {
							// 隐藏项不计入书架列表
							hiddenItems.add(item);
							// Skipping index++ here keeps hidden rows from shifting the folder
							// positions recorded for later items.
							continue;
						}
						// Books without a server id (0 or less) are kept in the list but not
						// counted.
						if (item.book.mBookId > 0) {
							bookCount++;
						}
					} else {
						if (folderIndexes == null) {
							folderIndexes = new HashSet<Integer>();
						}
						// index equals the item's position in the returned list. For example, a
						// folder read after two visible books is recorded as 2.
						folderIndexes.add(index);
					}
					all.add(item);
					index++;
				}
			}
		} catch (Exception e) {
			LOG.e(e);
		} finally {
			Util.close(c);
		}
		return all;
	}

	/**
	 * Merges cloud items into the local shelf without removing anything, and skips books that are
	 * already present. Nothing happens for a null or empty list. The lock on the DBAdapter
	 * instance keeps this from interleaving with the other blocks that lock on it. saveMd5InLocal
	 * becomes each inserted book's mIsCloudSynced flag.
	 */
	public void syncCloudBooks(List<BookshelfSyncManager.ShelfItem> cloudItems, boolean saveMd5InLocal) {
		if (cloudItems != null && cloudItems.size() > 0) {
			synchronized (DBAdapter.getInstance()) {
				SQLiteStatement shelfItemStmt = null;
				SQLiteStatement bookListStmt = null;
				try {
					DBAdapter.getInstance().beginTransaction();
					shelfItemStmt = DBAdapter.getInstance().compileStatement(
							"insert into " + DBAdapter.tablenameShelfitem() + 
							" values (?,?,?,?,?,?,?,?,?,?,?,?);");
					bookListStmt = DBAdapter.getInstance().compileStatement(
							"insert into " + DBAdapter.tablenameBooklist() + 
							" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
					
					// Walks the list from last to first. Each item takes an order one below the
					// current first order, read fresh on each pass.
					for (int i=cloudItems.size()-1; i>=0; i--) {
						BookshelfSyncManager.ShelfItem sItem = cloudItems.get(i);
						if (sItem == null) {
							continue;
						}
						// 生成书架排序用排序
						int orderInShelf = DBAdapter.getInstance().queryFirstOrder();
						// With an empty shelf, queryFirstOrder returns -1, so the order becomes
						// 1000000 and then 999999 after the decrement.
						if (orderInShelf == -1)
							orderInShelf = 1000000;
						orderInShelf--;
						
						// 文件夹
						if (sItem.itemInfo.shelfItemType == 2) {
							for (BookHolder book : sItem.folder) {
								try {
									boolean isBookExit = false;
									if (book != null) {
										// 检查书籍是否已经在书柜中
										if (book.isLocalBook()) {
											isBookExit = DBAdapter.getInstance().queryBookByMd5andId(
												book.mLocalBookId, String.valueOf(book.mBookId)) != null;
										} else {
											isBookExit = DBAdapter.getInstance().isBookExitByBookId(book.mBookId);
										}
										if (!isBookExit) {
											int orderInFolder = DBAdapter.getInstance()
													.queryLastInFolderOrder(sItem.itemInfo.shelfItemClass);
											// A folder with no books starts at 1000000. Otherwise
											// the book goes one past the last order; for example,
											// a last order of 1000003 gives 1000004.
											if (orderInFolder == -1) {
												orderInFolder = 1000000;
											} else {
												orderInFolder++;
											}
											book.mIsCloudSynced = saveMd5InLocal;
											if (book.isLocalBook()) {
												// Called before insertBook, so whatever setBookPath
												// sets on the holder is what gets written.
												BookshelfCloudSync.setBookPath(book);
											}
											long bookId = insertBook(
													bookListStmt,
													book,
													sItem.itemInfo.shelfItemClass);
											insertShelfItem(
													shelfItemStmt,
													bookId,
													3,
													-1,
													orderInFolder,
													sItem.itemInfo.shelfItemClass,
													sItem.itemInfo.getQuanPin());
										}
									}
								} catch (Exception e) {
									// A failing book is logged and skipped. The loop and the
									// transaction go on with the remaining books.
									LOG.V("CLOUD_SYNC", "书籍：" + book.mBookName + " 添加云书架信息异常！"+ e.getMessage());
								}
							}
							// 最后添加文件夹
							boolean existF = DBAdapter
									.getInstance()
									.queryIfExisClassNameFolder(
											sItem.itemInfo.shelfItemClass);
							if (!existF) {
								insertShelfItem(
										shelfItemStmt,
										-1,
										2,
										orderInShelf,
										-1,
										sItem.itemInfo.shelfItemClass,
										sItem.itemInfo.getQuanPin());
							}
							DBAdapter.getInstance().deleteFolderIfIsEmpty(sItem.itemInfo.shelfItemClass);
						} else if (sItem.book != null) {
							// 书籍
							try {
								boolean isBookExit = false;
								// 检查书籍是否已经在书柜中
								if (sItem.book.isLocalBook()) {
									isBookExit = DBAdapter.getInstance().queryBookByMd5andId(
										sItem.book.mLocalBookId,
										String.valueOf(sItem.book.mBookId)) != null;
								} else {
									isBookExit = DBAdapter.getInstance().isBookExitByBookId(sItem.book.mBookId);
								}
								if (!isBookExit) {
									sItem.book.mIsCloudSynced = saveMd5InLocal;
									if (sItem.book.isLocalBook()) {
										BookshelfCloudSync.setBookPath(sItem.book);
									}
									long bookId = insertBook(bookListStmt, sItem.book, sItem.itemInfo.shelfItemClass);
									insertShelfItem(shelfItemStmt, bookId,
											1, orderInShelf, -1,
											sItem.itemInfo.shelfItemClass, sItem.itemInfo.getQuanPin());
								}
							} catch (Exception e) {
								LOG.V("CLOUD_SYNC", "书籍：" + sItem.book.mBookName + " 添加云书架信息异常！" + e.getMessage());
							}
						}
					}
					// This line is reached only when no exception escapes the loop. Otherwise
					// endTransaction in the finally block runs without it.
					DBAdapter.getInstance().setTransactionSuccessful();
				} catch (Exception e) {
					LOG.E("CLOUD_SYNC", "添加云书架信息异常！"+ e.getMessage());
				} finally {
					if (shelfItemStmt != null) {
						shelfItemStmt.close();
					}
					if (bookListStmt != null) {
						bookListStmt.close();
					}
					DBAdapter.getInstance().endTransaction();
					// Runs on success and on failure, so the in-memory shelf is always flagged for
					// reload after an attempt.
					BookshelfSyncManager.getInstance().markNeedReload();
				}
			}
		}
	}

	public void fixLocalFolderNames() {
		// This is a one-time pass. The flag is set before any work starts, so the pass never runs
		// again, even if it throws.
		boolean alreadyChanged = SPHelper.getInstance().getBoolean("key_change_local_shelf_folder_name", false);
		if (BookshelfCloudSync.isAutoSyncBookShelf() && !alreadyChanged) {
			SPHelper.getInstance().setBoolean("key_change_local_shelf_folder_name", true);
			synchronized (DBAdapter.getInstance()) {
				try {
					DBAdapter.getInstance().beginTransaction();
					List<String> classes;
					List<String> newClasses;
					classes = DBAdapter.getInstance().queryAllClassfy();
					if (classes != null && classes.size() > 0) {
						// newClasses starts as a copy of every existing class, so original names
						// count as taken when a renamed class looks for a free name.
						newClasses = new ArrayList<String>(classes);
						for (int i = 0; i < classes.size(); i++) {
							String shelfItemClass = classes.get(i);
							if (TextUtils.isEmpty(shelfItemClass)) {
								continue;
							}
							// Each non-empty class is replaced by its sanitized form. Only classes
							// whose sanitized name differs are rewritten, in both the shelf item
							// table and the book table.
							String newClass = BookshelfCloudSync.sanitizeFolderName(shelfItemClass);
							if (!shelfItemClass.equals(newClass)) {
								if (newClasses.contains(newClass)) {
									boolean deduped = false;
									// When the sanitized name X is taken, the code tries X1, X2
									// and so on, up to the current list size. It picks the first
									// free one and records it. For example, with X and X1 taken it
									// picks X2.
									for (int n = 1; n < (newClasses.size() + 1); n++) {
										String appendedClass = newClass + n;
										if (newClasses.contains(appendedClass)) {
											continue;
										}
										DBAdapter.getInstance().updateShelfClassByClass(shelfItemClass, appendedClass);
										DBAdapter.getInstance().updateClass(shelfItemClass, appendedClass);
										deduped = true;
										newClass = appendedClass;
										newClasses.add(newClass);
										break;
									}
									// If every numbered candidate is taken, the rename falls back
									// to the clashing name X itself.
									if (!deduped) {
										DBAdapter.getInstance().updateShelfClassByClass(shelfItemClass, newClass);
										DBAdapter.getInstance().updateClass(shelfItemClass, newClass);
										newClasses.add(newClass);
									}
								} else {
									DBAdapter.getInstance().updateShelfClassByClass(shelfItemClass, newClass);
									DBAdapter.getInstance().updateClass(shelfItemClass, newClass);
									newClasses.add(newClass);
								}
								BookshelfSyncManager.getInstance().getBooksInCategory(newClass);
							} else {
								newClasses.add(shelfItemClass); // add original
							}
							// 更新书籍和文件夹
							DBAdapter.getInstance().deleteFolderIfIsEmpty(shelfItemClass);
							// Both the old and the new class are checked, so a folder emptied by
							// the rename can be removed.
							DBAdapter.getInstance().deleteFolderIfIsEmpty(newClass);
						}
						// Sent once after the loop, and only when at least one class was found.
						APP.sendEmptyMessage(10113);
					}
					DBAdapter.getInstance().setTransactionSuccessful();
				} catch (Exception e) {
					LOG.E("CLOUD_SYNC", "更新本地书架上的书籍信息异常：" + e.getMessage());
				} finally {
					// Here the reload flag is set before the transaction ends. syncCloudBooks does
					// these two steps in the opposite order.
					BookshelfSyncManager.getInstance().markNeedReload();
					DBAdapter.getInstance().endTransaction();
				}
			}
		}
	}

	/**
	 * Groups each row of folderBooksQuery by its shelfItemClass. A class seen for the first time
	 * gets a new list. readBook reuses the static column cache, so the book columns are read at
	 * the positions resolved from whichever cursor filled it first.
	 */
	private ConcurrentHashMap<String, CopyOnWriteArrayList<BookHolder>> loadFolderBooks() {
		Cursor c = null;
		ConcurrentHashMap<String, CopyOnWriteArrayList<BookHolder>> all = null;
		try {
			all = null;
			c = DBAdapter.getInstance().rawQuery(BookSHUtil.folderBooksQuery(), null);

			all = new ConcurrentHashMap<String, CopyOnWriteArrayList<BookHolder>>();
			if (c != null) {
				while (c.moveToNext()) {
					if (shelfItemClassColumn == -1) {
						shelfItemClassColumn = c.getColumnIndex("shelfItemClass");
					}
					String id = c.getString(shelfItemClassColumn);
					CopyOnWriteArrayList<BookHolder> folderBooks = all.get(id);
					if (folderBooks == null) {
						folderBooks = new CopyOnWriteArrayList<BookHolder>();
						all.put(id, folderBooks);
					}
					BookHolder book = readBook(c);
					readResourceColumns(book, c);
					if (book != null) {
						folderBooks.add(book);
						// This adds to the count that loadShelfItems reset, so after reload
						// bookCount covers both top-level books and foldered books.
						if (book.mBookId > 0) {
							bookCount++;
						}
					}
				}
			}
		} catch (Exception e) {
			LOG.e(e);
		} finally {
			Util.close(c);
		}
		return all;
	}

	/**
	 * Only for book type 5, this re-reads the four resource columns through the instance cache.
	 * The values overwrite the ones readBook just set through the static cache.
	 */
	private void readResourceColumns(BookHolder book, Cursor c) {
		if (book != null && book.mBookType == 5) {
			if (itemResourceTypeColumn == -1) {
				itemResourceTypeColumn = c.getColumnIndex("resource_type");
				itemResourceNameColumn = c.getColumnIndex("resource_name");
				itemResourceIdColumn = c.getColumnIndex("resource_id");
				itemResourceVersionColumn = c.getColumnIndex("resource_version");
			}
			book.mResourceType = c.getInt(itemResourceTypeColumn);
			book.mResourceName = c.getString(itemResourceNameColumn);
			book.mResourceId = c.getInt(itemResourceIdColumn);
			book.mResourceVersion = c.getInt(itemResourceVersionColumn);
		}
	}

	/**
	 * 通过分类加载出所有的该分类下书籍
	 */
	public CopyOnWriteArrayList<BookHolder> loadBooksByClass(String classStr) {
		// classStr is bound as the query's only argument.
		Cursor c = DBAdapter.getInstance().rawQuery(BookSHUtil.classBooksQuery(),
				new String[] { classStr });
		CopyOnWriteArrayList<BookHolder> books = new CopyOnWriteArrayList<BookHolder>();
		// Clears the static cache so readBook resolves columns against this query's layout. Later
		// readBook calls keep using this layout until the cache is reset again.
		bookIdColumnIndex = -1;
		if (c == null) {
			return books;
		}
		while (c.moveToNext()) {
			// No readResourceColumns call is made here. Type-26 and type-27 books still get queued
			// onto allBooks by readBook.
			books.add(readBook(c));
		}
		Util.close(c);
		return books;
	}

	/**
	 * These getters return the live fields, not copies. shelfItems, folderBooks and hiddenItems
	 * stay null until the first reload.
	 */
	public HashSet<Integer> getFolderIndexes() {
		return folderIndexes;
	}

	public int getBookCount() {
		return bookCount;
	}

	public ConcurrentHashMap<String, CopyOnWriteArrayList<BookHolder>> getFolderBooks() {
		return folderBooks;
	}

	public CopyOnWriteArrayList<BookshelfSyncManager.ShelfItem> getShelfItems() {
		return shelfItems;
	}

	public CopyOnWriteArrayList<BookshelfSyncManager.ShelfItem> getHiddenItems() {
		return hiddenItems;
	}

	public CopyOnWriteArrayList<BookHolder> getAllBooks() {
		return allBooks;
	}

	/**
	 * The order matters. loadShelfItems resets bookCount and loadFolderBooks adds to it, so
	 * swapping them would drop the top-level books from the count.
	 */
	public void reload() {
		clearAllBooks();
		shelfItems = loadShelfItems();
		folderBooks = loadFolderBooks();
	}

	/**
	 * 清空书架，重新写入
	 */
	public void rewriteShelf(List<BookshelfSyncManager.ShelfItem> items) {
		SQLiteStatement shelfItemStmt = null;
		SQLiteStatement bookListStmt = null;
		try {
			// A null or empty list returns before beginTransaction and clearBookShelfTable, so
			// nothing is cleared. The finally block still runs.
			if (items == null || items.size() == 0) {
				return;
			}
			DBAdapter.getInstance().beginTransaction();
			DBAdapter.getInstance().clearBookShelfTable();
			shelfItemStmt = DBAdapter.getInstance().compileStatement(
					"insert into " + DBAdapter.tablenameShelfitem() + " values " + "(?,?,?,?,?,?,?,?,?,?,?,?);");
			bookListStmt = DBAdapter.getInstance().compileStatement(
					"insert into " + DBAdapter.tablenameBooklist()
							+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
			
			// The counter is incremented before use, so the first item gets 1000001 and the second
			// 1000002. This keeps the order of the given list.
			int orderInShelf = 1000000;
			for (BookshelfSyncManager.ShelfItem sItem : items) {
				orderInShelf++;
				// 文件夹
				if (sItem.itemInfo.shelfItemType == 2) {
					int orderInFolder = 1000000;
					// No duplicate check is made here, unlike syncCloudBooks. The table was
					// cleared above.
					for (BookHolder book : sItem.folder) {
						// 新的书籍－插入新数据
						long bookId = insertBook(bookListStmt, book, sItem.itemInfo.shelfItemClass);
						// Post-increment, so the folder's first book gets 1000000 and the next
						// gets 1000001.
						insertShelfItem(shelfItemStmt, bookId, 3, -1, orderInFolder++, sItem.itemInfo.shelfItemClass,
								sItem.itemInfo.getQuanPin());
					}
					// 最后添加文件夹
					insertShelfItem(shelfItemStmt, -1, 2, orderInShelf,
							-1, sItem.itemInfo.shelfItemClass, sItem.itemInfo.getQuanPin());
				} else {
					// 新的书籍－插入新数据
					long bookId = insertBook(bookListStmt, sItem.book, sItem.itemInfo.shelfItemClass);
					insertShelfItem(shelfItemStmt, bookId, 1, orderInShelf, -1,
							sItem.itemInfo.shelfItemClass, sItem.itemInfo.getQuanPin());
				}
			}
			DBAdapter.getInstance().setTransactionSuccessful();
		} catch (Exception e) {
			LOG.e(e);
		} finally {
			if (shelfItemStmt != null) {
				shelfItemStmt.close();
			}
			if (bookListStmt != null) {
				bookListStmt.close();
			}
			DBAdapter.getInstance().endTransaction();
			BookshelfSyncManager.getInstance().markNeedReload();
		}
	}

	/**
	 * For each local book missing its file md5 or its local id, fills only the missing values and
	 * writes them with updateBookCloudInfo. Values already set are kept. An exception stops the
	 * loop for the remaining books. This work runs outside any transaction or lock.
	 */
	public void fillLocalBookMd5(List<BookHolder> bookList) {
		if (bookList != null && bookList.size() > 0) {
			try {
				for (BookHolder book : bookList) {
					if (book.isLocalBook()) {
						// 刷新本地文件MD5信息
						if (TextUtils.isEmpty(book.mLocalBookFileMd5) || TextUtils.isEmpty(book.mLocalBookId)) {
							if (TextUtils.isEmpty(book.mLocalBookFileMd5)) {
								book.mLocalBookFileMd5 = BookshelfCloudSync.getFileMd5Upper(book.mBookPath);
							}
							if (TextUtils.isEmpty(book.mLocalBookId)) {
								// The local id is the file md5 followed by md5Upper of the book
								// path. It uses the md5 just filled in when one was missing.
								book.mLocalBookId = book.mLocalBookFileMd5 + BookshelfCloudSync.md5Upper(book.mBookPath);
							}
							DBAdapter.getInstance().updateBookCloudInfo(book.mID, book.mLocalBookId, book.mBookName, book.mLocalBookFileMd5,
									book.mIsCloudSynced, book.mCoverId, book.mCoverName);
						}
					}
				}
			} catch (Exception e) {
				LOG.E("CLOUD_SYNC", "更新本地书MD5信息异常：" + e.getMessage());
			}
		}
	}

	/**
	 * Under the DBAdapter lock and in one transaction, writes each book's cloud fields and then
	 * moves its shelf row to match mFolderName. An empty folder name, or either of the two root
	 * names checked below, means the book belongs on the shelf. Books with no shelf row only get
	 * their cloud fields written.
	 */
	public void updateBookFolders(List<BookHolder> localBooks) {
		
		if (localBooks == null || localBooks.size() <= 0) {
			return;
		}
		
		synchronized (DBAdapter.getInstance()) {
			try {
				DBAdapter.getInstance().beginTransaction();
				
				for (int i=0; i<localBooks.size(); i++) {
					BookHolder book = localBooks.get(i);
					if (book != null) {
						DBAdapter.getInstance().updateBookCloudInfo(book.mID, book.mLocalBookId, book.mBookName, book.mLocalBookFileMd5,
								book.mIsCloudSynced, book.mCoverId, book.mCoverName);
						ShelfItem sItem = DBAdapter.getInstance().queryShelfItemById(book.mID);
						if (sItem != null) {
							// An empty folder name and the two root names written here all fall
							// into the move-to-shelf branch.
							if (!TextUtils.isEmpty(book.mFolderName) && !"书架".equals(book.mFolderName) &&
									!"全部图书".equals(book.mFolderName)) {
								boolean existClass = DBAdapter.getInstance().queryIfExisClassNameFolder(book.mFolderName);
								if (existClass) {// 已经存在的文件夹
									boolean isInFolder = DBAdapter.getInstance().isBookInFolder(String.valueOf(book.mID), book.mFolderName);
									if (!isInFolder) {
										// 不在此文件夹－移动到此文件夹
										int orderInFolder = DBAdapter.getInstance().queryFirstInFolderOrder(book.mFolderName);
										DBAdapter.getInstance().updateBookClass(book.mID, book.mFolderName);
										DBAdapter.getInstance().updateShelfItemAll(book.mID, book.mFolderName, orderInFolder-1, -1, 3);
									}
								} else {
									// 新建文件夹－插入数据库
									int orderInShelf = DBAdapter.getInstance().queryFirstOrder();
									DBAdapter.getInstance().updateBookClass(book.mID, book.mFolderName);
									DBAdapter.getInstance().updateShelfItemAll(book.mID, book.mFolderName, 1000000, -1, 3);
									DBAdapter.getInstance().insertShelfItemFolder(book.mFolderName, orderInShelf-1);
								}
							} else {
								// Only a book currently inside a folder (type 3) is moved. A book
								// already on the shelf is left as it is.
								if (sItem.shelfItemType == 3) {
									// 移动到书架上
									int orderInFolder = DBAdapter.getInstance().queryShelfOrderByClass(book.mBookClass);
									int orderInShelf = DBAdapter.getInstance().queryLastOrder();
									DBAdapter.getInstance().updateShelfOrderByFolderPlus1FromTo(orderInFolder, orderInShelf);
									DBAdapter.getInstance().updateBookClass(book.mID, "书架");
									DBAdapter.getInstance().updateShelfItemAll(book.mID, "书架", -1, orderInFolder, 1);
								}
							}
							// 更新书籍和文件夹
							DBAdapter.getInstance().deleteFolderIfIsEmpty(sItem.shelfItemClass);
						}
					}
				}
				DBAdapter.getInstance().setTransactionSuccessful();
			} catch (Exception e) {
				LOG.E("CLOUD_SYNC", "更新本地书架上的书籍信息异常：" + e.getMessage());
			} finally {
				BookshelfSyncManager.getInstance().markNeedReload();
				DBAdapter.getInstance().endTransaction();
			}
		}
		
	}

	/**
	 * Adds 1 to the in-folder order of every item in folderName except shiftedId, which makes room
	 * for that item. For example, orders 5 and 6 become 6 and 7. Nothing happens for an empty name
	 * or an id of 0 or less. The updates run outside a transaction.
	 */
	public void shiftFolderOrders(String folderName, long shiftedId) {
		if (!TextUtils.isEmpty(folderName) && shiftedId > 0) {
			Cursor c = DBAdapter.getInstance().queryShelfInFolderItemsByClass(folderName);
			while (c.moveToNext()) {
				// The row id is read with getInt and then widened to long before it is compared
				// with shiftedId.
				long shelfItemId = c.getInt(c.getColumnIndex("shelfItemId"));
				if (shelfItemId != shiftedId) {
					int orderInFolder = c.getInt(c.getColumnIndex("shelfItemOrderInFolder"));
					DBAdapter.getInstance().updateShelfOrderInFolder(shelfItemId, orderInFolder+1);
				}
			}
			Util.close(c);
		}
	}

}
