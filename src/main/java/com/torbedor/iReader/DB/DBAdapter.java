/*
 * The app's SQLite database (iReader.db, opened through DBHelper): the book list, the shelf items
 * (books on the shelf, folders and books in folders, with their order), marks, highlights,
 * downloads and reading history. Values always go in as parameters.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.item.BookStatus;
import com.torbedor.iReader.online.FILE_DOWNLOAD_DB_ITEM;
import com.torbedor.iReader.online.core.HISTORY_DB_ITEM;
import com.torbedor.iReader.read.Book.BookItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.bookshelf.ShelfItem;

public class DBAdapter {
	private static final String BOOKLIST = "booklist";
	private static final String SHELFITEM = "shelfitem";

	/** shelfItemType: a book on the shelf itself, a folder, a book in a folder. */
	private static final int TYPE_BOOK = 1;
	private static final int TYPE_FOLDER = 2;
	private static final int TYPE_IN_FOLDER = 3;

	private static volatile DBAdapter sInstance;
	private final SQLiteDatabase mDB;

	private DBAdapter() {
		mDB = new DBHelper().getWritableDatabase();
		mDB.execSQL(getSQLCreateShelfItem());
		mDB.execSQL("CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY AUTOINCREMENT, info TEXT)");
		mDB.execSQL("CREATE TABLE IF NOT EXISTS signdata (user TEXT, day TEXT, signed INTEGER, tip TEXT, button TEXT, PRIMARY KEY (user, day))");
	}

	/** The shelf's sign data of the user and day it is for (SignHelper's keys); replaces that row. */
	public void insertSignData(app.bookshelf.sign.SignData data) {
		ContentValues v = new ContentValues();
		v.put("user", app.bookshelf.sign.SignHelper.getSignUserKey());
		v.put("day", app.bookshelf.sign.SignHelper.getDateKey());
		v.put("signed", data.signed ? 1 : 0);
		v.put("tip", data.tipJson);
		v.put("button", data.buttonJson);
		mDB.insertWithOnConflict("signdata", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The sign data kept for user and day, or null. */
	public app.bookshelf.sign.SignData querySignData(String user, String day) {
		Cursor c = mDB.query("signdata", null, "user = ? AND day = ?", new String[] { user, day }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			app.bookshelf.sign.SignData data = new app.bookshelf.sign.SignData();
			data.signed = c.getInt(c.getColumnIndex("signed")) == 1;
			app.bookshelf.sign.SignHelper.fillSignData(data, c.getString(c.getColumnIndex("tip")), c.getString(c.getColumnIndex("button")));
			return data;
		} finally {
			c.close();
		}
	}

	public static DBAdapter getInstance() {
		if (sInstance == null) {
			synchronized (DBAdapter.class) {
				if (sInstance == null) {
					sInstance = new DBAdapter();
				}
			}
		}
		return sInstance;
	}

	public static String tablenameBooklist() {
		return BOOKLIST;
	}

	public static String tablenameShelfitem() {
		return SHELFITEM;
	}

	/**
	 * The 48 columns in the order the shelf sync inserts them; ext_txt1-3 and ext_int1-3 hold the last
	 * upload and restore dates, the full pinyin, the book source, the chapter and the word count.
	 */
	public static String getSQLCreateBookList() {
		return "CREATE TABLE IF NOT EXISTS " + BOOKLIST + " (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, name TEXT,"
				+ " type INTEGER, coverpath TEXT, coverusedef INTEGER, charset TEXT, pinyin TEXT, readposition TEXT,"
				+ " readpercent TEXT, readlasttime INTEGER, readtotaltime INTEGER, readsummary TEXT, readzoom INTEGER,"
				+ " readoffsetx TEXT, readoffsety TEXT, author TEXT, bookid INTEGER DEFAULT 0, isbn TEXT, pubisher TEXT,"
				+ " publishdate TEXT, class TEXT, tags TEXT, downurl TEXT, downtotalsize INTEGER, shelfweight INTEGER,"
				+ " shelfcandel INTEGER, shelfhide INTEGER, downstatus INTEGER DEFAULT 0, newchapcount INTEGER,"
				+ " autoorder INTEGER, bookstatus INTEGER, ext_txt1 TEXT, ext_txt2 TEXT, ext_txt3 TEXT,"
				+ " ext_int1 INTEGER, ext_int2 INTEGER, ext_int3 INTEGER, last_update_time TEXT, is_purchased TEXT,"
				+ " is_from TEXT, is_real_add_shelf INTEGER, local_book_file_md5 TEXT, is_cloud_synced INTEGER DEFAULT 0,"
				+ " cover_id TEXT, cover_name TEXT, cloud_local_book_size INTEGER, local_book_id TEXT)";
	}

	/** 12 columns: the item (book row id, or 0 for a folder), its type, orders, folder and resource. */
	public static String getSQLCreateShelfItem() {
		return "CREATE TABLE IF NOT EXISTS " + SHELFITEM + " (shelfItemId INTEGER, shelfItemType INTEGER,"
				+ " shelfItemOrder INTEGER, shelfItemOrderInFolder INTEGER, shelfItemClass TEXT, shelfItemQuanPin TEXT,"
				+ " resource_id TEXT, resource_name TEXT, resource_type INTEGER, resource_version TEXT,"
				+ " shelfItemNew INTEGER DEFAULT 0, shelfItemTime INTEGER)";
	}

	public static String getSQLCreateMarkList() {
		return "CREATE TABLE IF NOT EXISTS marklist (id INTEGER PRIMARY KEY AUTOINCREMENT, markbookid INTEGER,"
				+ " markposition TEXT, markpercent TEXT, marksummary TEXT, marktime INTEGER)";
	}

	public static String getSQLCreateHighLightList() {
		return "CREATE TABLE IF NOT EXISTS highlight (id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER,"
				+ " positionstart TEXT, positionend TEXT, summary TEXT, remark TEXT, color INTEGER, style INTEGER, time INTEGER,"
				+ " chapterid INTEGER DEFAULT 0, paragraphid INTEGER DEFAULT 0, paragraphoffset INTEGER DEFAULT 0, privacy INTEGER DEFAULT 0)";
	}

	public static String getSQLCreateDownloadList() {
		return "CREATE TABLE IF NOT EXISTS downloadlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, url TEXT,"
				+ " status INTEGER, file_size INTEGER, downsize INTEGER, time INTEGER, type INTEGER, name TEXT,"
				+ " image_url TEXT, size_str TEXT)";
	}

	public static String getSQLCreateHistoryList() {
		return "CREATE TABLE IF NOT EXISTS historylist (id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER,"
				+ " name TEXT, path TEXT, type INTEGER, time INTEGER)";
	}

	/** A folder class: a name other than the shelf itself ("书架", "全部图书" or none). */
	public static boolean isFolderTypeBookShelf(String bookClass) {
		return !TextUtils.isEmpty(bookClass) && !"书架".equals(bookClass) && !"全部图书".equals(bookClass);
	}

	// ---------------------------------------------------------------- plain access

	public void beginTransaction() {
		mDB.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDB.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDB.endTransaction();
	}

	public SQLiteStatement compileStatement(String sql) {
		return mDB.compileStatement(sql);
	}

	public Cursor rawQuery(String sql, String[] args) {
		return mDB.rawQuery(sql, args);
	}

	/** The highlight stored under id, or null. */
	public com.torbedor.iReader.read.Book.BookHighLight queryHighLightByKeyID(long id) {
		Cursor c = null;
		try {
			c = mDB.rawQuery("SELECT id, bookid, positionstart, positionend, summary, remark, color, style, chapterid, paragraphid, paragraphoffset, privacy FROM highlight WHERE id = ?",
					new String[]{String.valueOf(id)});
			if (!c.moveToFirst()) {
				return null;
			}
			com.torbedor.iReader.read.Book.BookHighLight light = new com.torbedor.iReader.read.Book.BookHighLight();
			light.id = c.getLong(0);
			light.bookId = c.getLong(1);
			light.positionS = c.getString(2);
			light.positionE = c.getString(3);
			light.summary = c.getString(4);
			light.remark = c.getString(5);
			light.color = c.getInt(6);
			light.style = c.getLong(7);
			if (c.getInt(8) > 0) {
				light.mIdea = new app.note.IdeaInfo();
				light.mIdea.noteId = light.id;
				light.mIdea.chapterId = c.getInt(8);
				light.mIdea.paragraphId = c.getInt(9);
				light.mIdea.paragraphOffset = c.getInt(10);
				light.mIdea.privacyType = c.getInt(11);
				light.groupId = light.mIdea.paragraphId;
			}
			return light;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public com.torbedor.iReader.read.Book.BookHighLight queryHighLightByKeyID(int id) {
		return queryHighLightByKeyID((long) id);
	}

	/** The highlight of bookId whose key (bookId, '_', start and end position) is unique, or null. */
	public com.torbedor.iReader.read.Book.BookHighLight queryHighLightByUnique(int bookId, String unique) {
		String prefix = bookId + "_";
		if (unique == null || !unique.startsWith(prefix)) {
			return null;
		}
		long id = queryInt("SELECT id FROM highlight WHERE bookid = ? AND positionstart || positionend = ?",
				String.valueOf(bookId), unique.substring(prefix.length()));
		return id < 0 ? null : queryHighLightByKeyID(id);
	}

	/** Writes the highlight's positions, text, colour, time and idea place to its row (by id). */
	public void updateHighLight(com.torbedor.iReader.read.Book.BookHighLight light) {
		if (light == null) {
			return;
		}
		app.note.IdeaInfo idea = light.mIdea != null ? light.mIdea : new app.note.IdeaInfo();
		mDB.execSQL("UPDATE highlight SET positionstart = ?, positionend = ?, summary = ?, remark = ?, color = ?, style = ?,"
						+ " chapterid = ?, paragraphid = ?, paragraphoffset = ?, privacy = ? WHERE id = ?",
				new Object[]{light.positionS, light.positionE, light.summary, light.remark, light.color, light.style,
						idea.chapterId, idea.paragraphId, idea.paragraphOffset, idea.privacyType, light.id});
	}

	/** The row id of a highlight with these start and end positions, or -1. */
	public long queryNoteIdByUnique(String positionS, String positionE) {
		return queryInt("SELECT id FROM highlight WHERE positionstart = ? AND positionend = ?", positionS, positionE);
	}

	/** Writes the highlight to the row of its book with the same positions; with none, adds it when insertIfMissing. */
	public void updateHighLightByPostion(com.torbedor.iReader.read.Book.BookHighLight light, boolean insertIfMissing) {
		long id = queryInt("SELECT id FROM highlight WHERE bookid = ? AND positionstart = ? AND positionend = ?",
				String.valueOf(light.bookId), light.positionS, light.positionE);
		if (id >= 0) {
			light.id = id;
			updateHighLight(light);
		} else if (insertIfMissing) {
			insertHighLight(light);
		}
	}

	/** Stores a new highlight row of light.bookId and gives light its id. */
	public long insertHighLight(com.torbedor.iReader.read.Book.BookHighLight light) {
		SQLiteStatement st = mDB.compileStatement("INSERT INTO highlight (bookid, positionstart, positionend, summary, remark, color, style, time) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
		try {
			st.bindLong(1, light.bookId);
			bind(st, 2, light.positionS);
			bind(st, 3, light.positionE);
			bind(st, 4, light.summary);
			bind(st, 5, light.remark);
			st.bindLong(6, light.color);
			st.bindLong(7, light.style);
			st.bindLong(8, System.currentTimeMillis());
			light.id = st.executeInsert();
		} finally {
			st.close();
		}
		updateHighLight(light);
		return light.id;
	}

	private static void bind(SQLiteStatement st, int index, String value) {
		if (value == null) {
			st.bindNull(index);
		} else {
			st.bindString(index, value);
		}
	}

	/** The highlights of a book, oldest first. */
	public java.util.ArrayList<com.torbedor.iReader.read.Book.BookHighLight> queryHighLightsList(long bookId) {
		java.util.ArrayList<com.torbedor.iReader.read.Book.BookHighLight> list = new java.util.ArrayList<>();
		Cursor c = mDB.rawQuery("SELECT id FROM highlight WHERE bookid = ? ORDER BY id", new String[]{String.valueOf(bookId)});
		try {
			while (c.moveToNext()) {
				list.add(queryHighLightByKeyID(c.getLong(0)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void deleteHighLight(long id) {
		mDB.execSQL("DELETE FROM highlight WHERE id = ?", new Object[]{id});
	}

	public void deleteHighLightByBookId(long bookId) {
		mDB.execSQL("DELETE FROM highlight WHERE bookid = ?", new Object[]{bookId});
	}

	/** Stores a new bookmark row and gives mark its id. */
	public long insertBookMark(com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark mark) {
		SQLiteStatement st = mDB.compileStatement("INSERT INTO marklist (markbookid, markposition, markpercent, marksummary, marktime) VALUES (?, ?, ?, ?, ?)");
		try {
			st.bindLong(1, mark.mBookID);
			bind(st, 2, mark.mPositon);
			st.bindString(3, String.valueOf(mark.mPercent));
			bind(st, 4, mark.mSummary);
			st.bindLong(5, mark.mDate);
			mark.mID = st.executeInsert();
		} finally {
			st.close();
		}
		return mark.mID;
	}

	/** The bookmarks of a book (its booklist row id), in reading order of their making. */
	public java.util.ArrayList<com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark> queryBookMarksA(long bookId) {
		java.util.ArrayList<com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark> list = new java.util.ArrayList<>();
		Cursor c = mDB.rawQuery("SELECT id, markbookid, markposition, markpercent, marksummary, marktime FROM marklist WHERE markbookid = ? ORDER BY id",
				new String[]{String.valueOf(bookId)});
		try {
			while (c.moveToNext()) {
				com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark mark = new com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark();
				mark.mID = c.getLong(0);
				mark.mBookID = c.getLong(1);
				mark.mPositon = c.getString(2);
				try {
					mark.mPercent = Float.parseFloat(c.getString(3));
				} catch (RuntimeException e) {
					mark.mPercent = 0f;
				}
				mark.mSummary = c.getString(4);
				mark.mDate = c.getLong(5);
				list.add(mark);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** False when no bookmark has that id. */
	public boolean deleteBookMark(long id) {
		return mDB.delete("marklist", "id = ?", new String[]{String.valueOf(id)}) > 0;
	}

	/** Whether the book (its booklist row id) has a bookmark at position. */
	public boolean queryByUniQuecheckBookMarkExsit(long bookId, String position) {
		return queryInt("SELECT COUNT(*) FROM marklist WHERE markbookid = ? AND markposition = ?", String.valueOf(bookId), position) > 0;
	}

	public void deleteBookMarkAll() {
		mDB.execSQL("DELETE FROM marklist");
	}

	public void deleteHighLightAll() {
		mDB.execSQL("DELETE FROM highlight");
	}

	/** Every bookmark of a book (its booklist row id). */
	public void deleteBookMarkByBookId(long bookId) {
		mDB.execSQL("DELETE FROM marklist WHERE markbookid = ?", new Object[]{bookId});
	}

	private int queryInt(String sql, String... args) {
		Cursor c = null;
		try {
			c = mDB.rawQuery(sql, args);
			return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : -1;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public boolean isOpen() {
		return mDB.isOpen();
	}

	public void execSQL(String sql) {
		mDB.execSQL(sql);
	}

	// ---------------------------------------------------------------- downloads (fonts, skins)

	public Cursor queryDownload(String where, String order) {
		return mDB.query("downloadlist", null, where, null, null, null, order);
	}

	private static ContentValues values(FILE_DOWNLOAD_DB_ITEM d) {
		ContentValues v = new ContentValues();
		v.put("path", d.filePathName);
		v.put("url", d.url);
		v.put("status", d.status);
		v.put("file_size", d.fileTotalSize);
		v.put("type", d.type);
		v.put("name", d.showName);
		v.put("image_url", d.imageURL);
		v.put("size_str", d.sizeString);
		return v;
	}

	public long insertDownload(FILE_DOWNLOAD_DB_ITEM item) {
		item.id = (int) mDB.insert("downloadlist", null, values(item));
		return item.id;
	}

	public int updateDownload(FILE_DOWNLOAD_DB_ITEM item) {
		return mDB.update("downloadlist", values(item), "path = ?", new String[] { item.filePathName });
	}

	public int deleteDownload(String path) {
		return mDB.delete("downloadlist", "path = ?", new String[] { path });
	}

	// ---------------------------------------------------------------- the old store's history (oldest first)

	public Cursor execRawQuery(String sql) {
		return mDB.rawQuery(sql, null);
	}

	public Cursor queryHistory(String where, String order) {
		return mDB.query("history", null, where, null, null, null, order);
	}

	public long insertHistory(HISTORY_DB_ITEM item) {
		ContentValues v = new ContentValues();
		v.put("info", item.info);
		return mDB.insert("history", null, v);
	}

	public int deleteHistory(String info) {
		return mDB.delete("history", "info = ?", new String[] { info });
	}

	public int deleteHistory(int id) {
		return mDB.delete("history", "_id = ?", new String[] { String.valueOf(id) });
	}

	// ---------------------------------------------------------------- books

	private static String str(Cursor c, String col) {
		int i = c.getColumnIndex(col);
		return i < 0 ? null : c.getString(i);
	}

	private static int num(Cursor c, String col) {
		int i = c.getColumnIndex(col);
		return i < 0 ? 0 : c.getInt(i);
	}

	private static BookItem readBook(Cursor c) {
		BookItem b = new BookItem();
		b.mID = c.getLong(c.getColumnIndex("id"));
		b.mFile = str(c, "path");
		b.mName = str(c, "name");
		b.mType = num(c, "type");
		b.mCoverPath = str(c, "coverpath");
		b.mIsUserDefCover = num(c, "coverusedef");
		b.mCharset = str(c, "charset");
		b.mPinYin = str(c, "pinyin");
		b.mReadPosition = str(c, "readposition");
		b.mReadPercent = str(c, "readpercent");
		b.mReadTime = c.getLong(c.getColumnIndex("readlasttime"));
		b.mReadSumary = str(c, "readsummary");
		b.mReadZoom = num(c, "readzoom");
		b.mReadOffsetX = str(c, "readoffsetx");
		b.mReadOffsetY = str(c, "readoffsety");
		b.mAuthor = str(c, "author");
		b.mBookID = num(c, "bookid");
		b.mISBN = str(c, "isbn");
		b.mPublisher = str(c, "pubisher");
		b.mPublishDate = str(c, "publishdate");
		b.mClass = str(c, "class");
		b.mTags = str(c, "tags");
		b.mDownUrl = str(c, "downurl");
		b.mDownTotalSize = num(c, "downtotalsize");
		b.mDownStatus = num(c, "downstatus");
		b.mNewChapCount = num(c, "newchapcount");
		b.mIsDeleteable = num(c, "shelfcandel");
		b.mShelfOrderWeight = num(c, "shelfweight");
		b.mShelfHide = num(c, "shelfhide");
		b.mAutoOrder = num(c, "autoorder");
		b.mIsCloudSynced = num(c, "is_cloud_synced");
		b.isRealAddShelf = num(c, "is_real_add_shelf");
		b.mLocalBookId = str(c, "local_book_id");
		b.mLocalBookFileMd5 = str(c, "local_book_file_md5");
		b.mCoverName = str(c, "cover_name");
		b.mCoverId = str(c, "cover_id");
		b.isPurchased = str(c, "is_purchased");
		return b;
	}

	private BookItem queryOne(String where, String... args) {
		Cursor c = null;
		try {
			c = mDB.query(BOOKLIST, null, where, args, null, null, null, "1");
			return c.moveToFirst() ? readBook(c) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** The booklist rows matching where (null: all), in order (null: stored order). */
	public Cursor queryBooks(String where, String order) {
		return queryBooks(where, order, null);
	}

	public Cursor queryBooks(String where, String order, String[] args) {
		return mDB.query(BOOKLIST, null, where, args, null, null, order);
	}

	/** A shelf book with this store id (when it has one) or with a file of this name in any folder. */
	public BookItem queryBookIDWithoutPath(int bookId, String file) {
		String name = "%/" + new java.io.File(file == null ? "" : file).getName();
		return bookId > 0 ? queryOne("bookid = ? OR path LIKE ?", String.valueOf(bookId), name) : queryOne("path LIKE ?", name);
	}

	/** The book with this shelf store id. */
	public BookItem queryBookID(int bookId) {
		return queryOne("bookid = ?", String.valueOf(bookId));
	}

	public BookItem queryBookID(int bookId, int type) {
		return queryOne("bookid = ? AND type = ?", String.valueOf(bookId), String.valueOf(type));
	}

	/** The book with this row id. */
	public BookItem queryBook(long id) {
		return queryOne("id = ?", String.valueOf(id));
	}

	/** The book whose file is path. */
	public BookItem queryBook(String path) {
		return queryOne("path = ?", path);
	}

	public BookItem queryBookByBookId(String bookId) {
		return queryOne("bookid = ?", bookId);
	}

	/** The local book uploaded to the cloud under this local book id. */
	public BookItem queryBookByLocalId(String localBookId) {
		return queryOne("local_book_id = ?", localBookId);
	}

	/** A local book synced to the cloud: its cloud id and, when it has one, its store id. */
	public BookItem queryBookByMd5andId(String localBookId, String bookId) {
		return queryOne("local_book_id = ? AND bookid = ?", localBookId, bookId);
	}

	public boolean isBookExitByBookId(int bookId) {
		return bookId > 0 && queryBookID(bookId) != null;
	}

	private static ContentValues values(BookItem b) {
		ContentValues v = new ContentValues();
		v.put("path", b.mFile);
		v.put("name", b.mName);
		v.put("type", b.mType);
		v.put("coverpath", b.mCoverPath);
		v.put("coverusedef", b.mIsUserDefCover);
		v.put("charset", b.mCharset);
		v.put("pinyin", b.mPinYin);
		v.put("readposition", b.mReadPosition);
		v.put("readpercent", b.mReadPercent);
		v.put("readlasttime", b.mReadTime);
		v.put("readsummary", b.mReadSumary);
		v.put("readzoom", b.mReadZoom);
		v.put("readoffsetx", b.mReadOffsetX);
		v.put("readoffsety", b.mReadOffsetY);
		v.put("author", b.mAuthor);
		v.put("bookid", b.mBookID);
		v.put("isbn", b.mISBN);
		v.put("pubisher", b.mPublisher);
		v.put("publishdate", b.mPublishDate);
		v.put("class", b.mClass);
		v.put("tags", b.mTags);
		v.put("downurl", b.mDownUrl);
		v.put("downtotalsize", b.mDownTotalSize);
		v.put("downstatus", b.mDownStatus);
		v.put("newchapcount", b.mNewChapCount);
		v.put("shelfcandel", b.mIsDeleteable);
		v.put("shelfweight", b.mShelfOrderWeight);
		v.put("shelfhide", b.mShelfHide);
		v.put("autoorder", b.mAutoOrder);
		v.put("is_cloud_synced", b.mIsCloudSynced);
		v.put("is_real_add_shelf", b.isRealAddShelf);
		v.put("local_book_id", b.mLocalBookId);
		v.put("local_book_file_md5", b.mLocalBookFileMd5);
		v.put("cover_name", b.mCoverName);
		v.put("cover_id", b.mCoverId);
		v.put("is_purchased", b.isPurchased);
		return v;
	}

	/** Adds the book and puts it first on the shelf; its row id (also set in mID). */
	public long insertBook(BookItem book) {
		mDB.beginTransaction();
		try {
			long id = mDB.insert(BOOKLIST, null, values(book));
			if (id >= 0) {
				book.mID = id;
				int first = queryFirstOrder();
				insertShelfItem(id, TYPE_BOOK, first == -1 ? 1000000 : first - 1, -1, null);
			}
			mDB.setTransactionSuccessful();
			return id;
		} finally {
			mDB.endTransaction();
		}
	}

	/** Writes the book's fields back to its row (by its id). */
	public int updateBook(BookItem book) {
		if (book != null) {
			return mDB.update(BOOKLIST, values(book), "id = ?", new String[] { String.valueOf(book.mID) });
		}
		return 0;
	}

	/** Removes the book and its shelf item (its marks and highlights go with it, by trigger). */
	public void deleteBook(long id) {
		String[] args = { String.valueOf(id) };
		mDB.delete(SHELFITEM, "shelfItemId = ? AND shelfItemType <> " + TYPE_FOLDER, args);
		mDB.delete(BOOKLIST, "id = ?", args);
	}

	/** Removes the shelf book with this store id, if there is one. */
	public void deleteBookByBookId(int bookId) {
		BookItem book = queryBookID(bookId);
		if (book != null) {
			deleteBook(book.mID);
		}
	}

	/** Removes the book whose file is path; false when it had no row. */
	public boolean deleteBook(String path) {
		BookItem book = queryBook(path);
		if (book != null) {
			deleteBook(book.mID);
		}
		return book != null;
	}

	/** Download state of the book at path; a local book's file on disk counts as complete. */
	public BookStatus initState(String path, boolean local) {
		BookStatus status = new BookStatus();
		BookItem item = path == null ? null : queryBook(path);
		if (local) {
			status.status = path != null && new File(path).exists() ? 4 : 0;
			status.progress = status.status == 4 ? 1f : 0f;
		} else if (item != null) {
			status.status = item.mDownStatus;
			status.progress = item.mDownStatus == 4 ? 1f : 0f;
		}
		if (item != null) {
			status.downloadId = (int) item.mID;
		}
		return status;
	}

	public void updateBookClass(long id, String bookClass) {
		ContentValues v = new ContentValues();
		v.put("class", bookClass);
		mDB.update(BOOKLIST, v, "id = ?", new String[] { String.valueOf(id) });
	}

	/** Books of class oldClass move to newClass. */
	public void updateClass(String oldClass, String newClass) {
		ContentValues v = new ContentValues();
		v.put("class", newClass);
		mDB.update(BOOKLIST, v, "class = ?", new String[] { oldClass });
	}

	public void updateBookCloudInfo(long id, String localBookId, String name, String md5, boolean synced, String coverId, String coverName) {
		ContentValues v = new ContentValues();
		v.put("local_book_id", localBookId);
		v.put("name", name);
		v.put("local_book_file_md5", md5);
		v.put("is_cloud_synced", synced ? 1 : 0);
		v.put("cover_id", coverId);
		v.put("cover_name", coverName);
		mDB.update(BOOKLIST, v, "id = ?", new String[] { String.valueOf(id) });
	}

	/** Marks the book (its store id, or its cloud id for a local book) as synced to the cloud. */
	public void updateBookSyncState(String bookIdentifier, boolean synced) {
		ContentValues v = new ContentValues();
		v.put("is_cloud_synced", synced ? 1 : 0);
		mDB.update(BOOKLIST, v, "bookid = ? OR local_book_id = ?", new String[] { bookIdentifier, bookIdentifier });
	}

	/**
	 * is_real_add_shelf: 0 when the book was really added to the shelf, 1 while it was only opened.
	 * A book added by the user is marked for the next cloud shelf sync.
	 */
	public void updateRealAddShelf(int bookId, boolean realAdd, boolean byUser) {
		ContentValues v = new ContentValues();
		v.put("is_real_add_shelf", realAdd ? 0 : 1);
		if (byUser) {
			v.put("is_cloud_synced", 0);
		}
		mDB.update(BOOKLIST, v, "bookid = ?", new String[] { String.valueOf(bookId) });
	}

	/** The store book (bookId above 0) was read at time (ms): the shelf's recently-read order. */
	public void updateReadTime(int bookId, long time) {
		if (bookId <= 0) {
			return;
		}
		ContentValues v = new ContentValues();
		v.put("readlasttime", time);
		mDB.update(BOOKLIST, v, "bookid = ?", new String[] { String.valueOf(bookId) });
	}

	public void clearBookSyncMark() {
		ContentValues v = new ContentValues();
		v.put("is_cloud_synced", 0);
		mDB.update(BOOKLIST, v, null, null);
	}

	/** Removes books that came from the cloud shelf but whose files were never downloaded. */
	public void deleteUnDownloadSyncBook() {
		List<Long> ids = new ArrayList<Long>();
		Cursor c = mDB.query(BOOKLIST, new String[] { "id", "path" }, "is_cloud_synced = 1", null, null, null, null);
		try {
			while (c.moveToNext()) {
				String path = c.getString(1);
				if (path == null || !new File(path).exists()) {
					ids.add(c.getLong(0));
				}
			}
		} finally {
			c.close();
		}
		for (long id : ids) {
			deleteBook(id);
		}
	}

	/** After an app update: books added before it are no longer marked new on the shelf. */
	public void updateBookShelfNewParameter() {
		ContentValues v = new ContentValues();
		v.put("shelfItemNew", 0);
		mDB.update(SHELFITEM, v, null, null);
	}

	// ---------------------------------------------------------------- shelf items and folders

	/** The books standing on the shelf itself (in no folder), in shelf order, with their shelf rows. */
	public Cursor queryAllBookWithoutCategory() {
		return mDB.query(SHELFITEM + " INNER JOIN " + BOOKLIST + " ON " + SHELFITEM + ".shelfItemId = " + BOOKLIST + ".id", null,
				SHELFITEM + ".shelfItemType = ?", new String[] { String.valueOf(TYPE_BOOK) }, null, null, SHELFITEM + ".shelfItemOrder");
	}

	/** The books of the folder cls with their shelf rows; orderBy null keeps the order in the folder. */
	public Cursor queryShelfItemBooks(String cls, String orderBy, String limit) {
		return mDB.query(SHELFITEM + " INNER JOIN " + BOOKLIST + " ON " + SHELFITEM + ".shelfItemId = " + BOOKLIST + ".id", null,
				SHELFITEM + ".shelfItemClass = ?", new String[] { cls }, null, null,
				orderBy != null ? orderBy : SHELFITEM + ".shelfItemOrderInFolder", limit);
	}

	/** The shelf entry of a book row (joined shelf and book columns) as a holder, as the shelf reads it. */
	public BookHolder creatHolder(Cursor c) {
		return app.bookshelf.sync.BookshelfSyncManager.getInstance().shelfStore.readBook(c);
	}

	/** The shelf row of item id, with its resource columns. */
	public Cursor queryCatalogItemById(long id) {
		return mDB.query(SHELFITEM, null, "shelfItemId = ?", new String[] { String.valueOf(id) }, null, null, null, "1");
	}

	/** Whether the shelfitem table is in the database. */
	public boolean queryShelfItemTableExist() {
		Cursor c = mDB.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { SHELFITEM });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** Makes the shelfitem table; false when that fails. */
	public boolean createShelfItem() {
		try {
			mDB.execSQL(getSQLCreateShelfItem());
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	/** Whether a shelf row stands for the item id. */
	public boolean queryShelfItemIsExistById(int id) {
		Cursor c = mDB.query(SHELFITEM, null, "shelfItemId = ?", new String[] { String.valueOf(id) }, null, null, null, "1");
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public long insertShelfItem(long id, int type, int order, int orderInFolder, String cls) {
		ContentValues v = new ContentValues();
		v.put("shelfItemId", id);
		v.put("shelfItemType", type);
		v.put("shelfItemOrder", order);
		v.put("shelfItemOrderInFolder", orderInFolder);
		v.put("shelfItemClass", cls);
		v.put("shelfItemTime", System.currentTimeMillis());
		return mDB.insert(SHELFITEM, null, v);
	}

	public void insertShelfItemFolder(String folder, int order) {
		insertShelfItem(0, TYPE_FOLDER, order, -1, folder);
	}

	public ShelfItem queryShelfItemById(long id) {
		Cursor c = mDB.query(SHELFITEM, null, "shelfItemId = ? AND shelfItemType <> " + TYPE_FOLDER,
				new String[] { String.valueOf(id) }, null, null, null, "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			ShelfItem item = new ShelfItem();
			item.shelfItemId = c.getInt(c.getColumnIndex("shelfItemId"));
			item.shelfItemType = c.getInt(c.getColumnIndex("shelfItemType"));
			item.shelfItemOrder = c.getInt(c.getColumnIndex("shelfItemOrder"));
			item.shelfItemOrderInFolder = c.getInt(c.getColumnIndex("shelfItemOrderInFolder"));
			item.shelfItemClass = c.getString(c.getColumnIndex("shelfItemClass"));
			item.quanPin = c.getString(c.getColumnIndex("shelfItemQuanPin"));
			return item;
		} finally {
			c.close();
		}
	}

	/** Every item of the book (by row id): its folder, orders and type. */
	public void updateShelfItemAll(long id, String cls, int orderInFolder, int order, int type) {
		ContentValues v = new ContentValues();
		v.put("shelfItemClass", cls);
		v.put("shelfItemOrderInFolder", orderInFolder);
		v.put("shelfItemOrder", order);
		v.put("shelfItemType", type);
		mDB.update(SHELFITEM, v, "shelfItemId = ? AND shelfItemType <> " + TYPE_FOLDER, new String[] { String.valueOf(id) });
	}

	/** Items of folder oldClass (the folder too) move to newClass. */
	public void updateShelfClassByClass(String oldClass, String newClass) {
		ContentValues v = new ContentValues();
		v.put("shelfItemClass", newClass);
		mDB.update(SHELFITEM, v, "shelfItemClass = ?", new String[] { oldClass });
	}

	public void updateShelfOrderInFolder(long id, int orderInFolder) {
		ContentValues v = new ContentValues();
		v.put("shelfItemOrderInFolder", orderInFolder);
		mDB.update(SHELFITEM, v, "shelfItemId = ? AND shelfItemType = " + TYPE_IN_FOLDER, new String[] { String.valueOf(id) });
	}

	/** Shelf items ordered from..to-1 move one place down to make room at from. */
	public void updateShelfOrderByFolderPlus1FromTo(int from, int to) {
		mDB.execSQL("UPDATE " + SHELFITEM + " SET shelfItemOrder = shelfItemOrder + 1 WHERE shelfItemType <> "
				+ TYPE_IN_FOLDER + " AND shelfItemOrder >= ? AND shelfItemOrder < ?", new Object[] { from, to });
	}

	/** The lowest order on the shelf, or -1 for an empty shelf. */
	public int queryFirstOrder() {
		return queryInt("SELECT MIN(shelfItemOrder) FROM " + SHELFITEM + " WHERE shelfItemType <> " + TYPE_IN_FOLDER);
	}

	public int queryLastOrder() {
		return queryInt("SELECT MAX(shelfItemOrder) FROM " + SHELFITEM + " WHERE shelfItemType <> " + TYPE_IN_FOLDER);
	}

	public int queryFirstInFolderOrder(String folder) {
		return queryInt("SELECT MIN(shelfItemOrderInFolder) FROM " + SHELFITEM + " WHERE shelfItemType = "
				+ TYPE_IN_FOLDER + " AND shelfItemClass = ?", folder);
	}

	public int queryLastInFolderOrder(String folder) {
		return queryInt("SELECT MAX(shelfItemOrderInFolder) FROM " + SHELFITEM + " WHERE shelfItemType = "
				+ TYPE_IN_FOLDER + " AND shelfItemClass = ?", folder);
	}

	/** The shelf order of the folder cls, or -1. */
	public int queryShelfOrderByClass(String cls) {
		return queryInt("SELECT shelfItemOrder FROM " + SHELFITEM + " WHERE shelfItemType = " + TYPE_FOLDER
				+ " AND shelfItemClass = ?", cls);
	}

	public Cursor queryShelfInFolderItemsByClass(String folder) {
		return mDB.query(SHELFITEM, null, "shelfItemType = " + TYPE_IN_FOLDER + " AND shelfItemClass = ?",
				new String[] { folder }, null, null, "shelfItemOrderInFolder");
	}

	public boolean queryIfExisClassNameFolder(String folder) {
		return queryInt("SELECT COUNT(*) FROM " + SHELFITEM + " WHERE shelfItemType = " + TYPE_FOLDER
				+ " AND shelfItemClass = ?", folder) > 0;
	}

	public boolean isBookInFolder(String id, String folder) {
		return queryInt("SELECT COUNT(*) FROM " + SHELFITEM + " WHERE shelfItemType = " + TYPE_IN_FOLDER
				+ " AND shelfItemId = ? AND shelfItemClass = ?", id, folder) > 0;
	}

	/** The names of all folders, in shelf order. */
	public List<String> queryAllClassfy() {
		List<String> list = new ArrayList<String>();
		Cursor c = mDB.query(SHELFITEM, new String[] { "shelfItemClass" }, "shelfItemType = " + TYPE_FOLDER, null, null,
				null, "shelfItemOrder");
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** A folder with no books left is removed. */
	public void deleteFolderIfIsEmpty(String folder) {
		if (queryInt("SELECT COUNT(*) FROM " + SHELFITEM + " WHERE shelfItemType = " + TYPE_IN_FOLDER
				+ " AND shelfItemClass = ?", folder) <= 0) {
			mDB.delete(SHELFITEM, "shelfItemType = " + TYPE_FOLDER + " AND shelfItemClass = ?", new String[] { folder });
		}
	}

	/** Empties the shelf (its items and its books), before a cloud shelf replaces it. */
	public void clearBookShelfTable() {
		mDB.delete(SHELFITEM, null, null);
		mDB.delete(BOOKLIST, null, null);
	}
	/** The shelf order of the book id (not a folder), or -1. */
	public int queryShelfOrderById(long id) {
		return queryInt("SELECT shelfItemOrder FROM " + SHELFITEM + " WHERE shelfItemType <> " + TYPE_FOLDER
				+ " AND shelfItemId = ?", String.valueOf(id));
	}

	public void updateShelfOrderById(long id, int order) {
		ContentValues v = new ContentValues();
		v.put("shelfItemOrder", order);
		mDB.update(SHELFITEM, v, "shelfItemId = ? AND shelfItemType <> " + TYPE_FOLDER, new String[] { String.valueOf(id) });
	}

	/** The folder cls takes the shelf order. */
	public void updateShelfOrderByClass(String cls, int order) {
		ContentValues v = new ContentValues();
		v.put("shelfItemOrder", order);
		mDB.update(SHELFITEM, v, "shelfItemType = " + TYPE_FOLDER + " AND shelfItemClass = ?", new String[] { cls });
	}

	/** Shelf items ordered from+1..to move one place up, closing the gap at from. */
	public void updateShelfOrderSubtract1FromTo(int from, int to) {
		mDB.execSQL("UPDATE " + SHELFITEM + " SET shelfItemOrder = shelfItemOrder - 1 WHERE shelfItemType <> "
				+ TYPE_IN_FOLDER + " AND shelfItemOrder > ? AND shelfItemOrder <= ?", new Object[] { from, to });
	}

	/** Shelf items ordered from..to-1 move one place down, opening a gap at from. */
	public void updateShelfOrderPlus1FromTo(int from, int to) {
		updateShelfOrderByFolderPlus1FromTo(from, to);
	}

	/** The book id's shelf item becomes type (1 on the shelf, 3 in a folder). */
	public void updateShelftype(long id, int type) {
		ContentValues v = new ContentValues();
		v.put("shelfItemType", type);
		mDB.update(SHELFITEM, v, "shelfItemId = ? AND shelfItemType <> " + TYPE_FOLDER, new String[] { String.valueOf(id) });
	}

	/** Removes the book id's shelf item (not a folder). */
	public void deleteShelfItemBookById(long id) {
		mDB.delete(SHELFITEM, "shelfItemId = ? AND shelfItemType <> " + TYPE_FOLDER, new String[] { String.valueOf(id) });
	}

	/** The folder (class) of the book id's shelf item, or null. */
	public String queryShelfItemClassById(long id) {
		Cursor c = mDB.rawQuery("SELECT shelfItemClass FROM " + SHELFITEM + " WHERE shelfItemType <> " + TYPE_FOLDER
				+ " AND shelfItemId = ?", new String[] { String.valueOf(id) });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Of the folders named, those left without books are removed. */
	public void clearInvalidClass(List<String> folders) {
		for (String folder : folders) {
			if (isFolderTypeBookShelf(folder)) {
				deleteFolderIfIsEmpty(folder);
			}
		}
	}

	/** The folder takes the place before the first item on the shelf. */
	public void pushFolderToFirstOrder(String folder) {
		int first = queryFirstOrder();
		updateShelfOrderByClass(folder, first == -1 ? 1000000 : first - 1);
	}
}
