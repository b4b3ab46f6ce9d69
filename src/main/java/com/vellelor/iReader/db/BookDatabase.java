package com.vellelor.iReader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellelor.iReader.book.BookInfo;
import com.vellelor.iReader.data.Bookmark;
import com.vellelor.iReader.data.UserData;
import vellelor.book.chapter.ChapterItem;
import vellelor.book.chapter.EditableChapterItem;

import java.util.ArrayList;

/** 旧书架的书籍库（UserData.dbFileName），一本书一行，按路径唯一 */
public class BookDatabase {
	private static final String TABLE = "books";
	private static final String[] COLUMNS = { "_id", "path", "title", "author", "encoding", "file_type",
			"cover_path", "temp_path", "flags" };

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public BookDatabase(final Context context) {
		helper = new SQLiteOpenHelper(context, UserData.dbFileName, null, 3) {
			@Override
			public void onCreate(final SQLiteDatabase d) {
				d.execSQL("CREATE TABLE books (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT UNIQUE NOT NULL,"
						+ " title TEXT, author TEXT, encoding TEXT, file_type INTEGER, cover_path TEXT, temp_path TEXT)");
				onUpgrade(d, 1, 3);
			}

			@Override
			public void onUpgrade(final SQLiteDatabase d, final int oldVersion, final int newVersion) {
				if (oldVersion < 2) {
					d.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL,"
							+ " name TEXT, position INTEGER)");
					d.execSQL("CREATE TABLE chapters (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL,"
							+ " name TEXT, position INTEGER)");
				}
				if (oldVersion < 3) {
					d.execSQL("ALTER TABLE books ADD COLUMN flags INTEGER DEFAULT 0");
					d.execSQL("ALTER TABLE books ADD COLUMN last_read INTEGER");
					d.execSQL("ALTER TABLE books ADD COLUMN long_data3 INTEGER");
				}
			}
		};
	}

	public void open() {
		if (db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
	}

	public void close() {
		helper.close();
		db = null;
	}

	/** 写入（同一路径已有则原行更新，行号不变），返回行号，失败为 -1 */
	public long insertBook(final BookInfo info) {
		open();
		final ContentValues v = new ContentValues();
		v.put("path", info.path);
		v.put("title", info.title);
		v.put("author", info.author);
		v.put("encoding", info.encoding);
		v.put("file_type", info.fileType);
		v.put("cover_path", info.coverPath);
		v.put("temp_path", info.tempPath);
		final String[] args = { info.path };
		if (info.path != null && db.update(TABLE, v, "path=?", args) > 0) {
			final Cursor c = db.query(TABLE, new String[] { "_id" }, "path=?", args, null, null, null);
			try {
				info.bookId = c.moveToFirst() ? c.getLong(0) : -1;
			} finally {
				c.close();
			}
		} else {
			info.bookId = db.insert(TABLE, null, v);
		}
		return info.bookId;
	}

	/** 按路径读出一本书填入 info；没有这本书时返回 false，info 不动 */
	public boolean loadBookInfo(final String path, final BookInfo info) {
		return read("path=?", path, info);
	}

	/** 按行号读出一本书填入 info；没有这本书时返回 false，info 不动 */
	public boolean load(final long bookId, final BookInfo info) {
		return read("_id=?", String.valueOf(bookId), info);
	}

	private boolean read(final String where, final String arg, final BookInfo info) {
		open();
		final Cursor c = db.query(TABLE, COLUMNS, where, new String[] { arg }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return false;
			}
			fill(c, info);
			return true;
		} finally {
			c.close();
		}
	}

	/** 满足 selection 的书，按行号排 */
	public ArrayList<BookInfo> listBooks(final String selection, final String[] args) {
		open();
		final ArrayList<BookInfo> list = new ArrayList<BookInfo>();
		final Cursor c = db.query(TABLE, COLUMNS, selection, args, null, null, "_id");
		try {
			while (c.moveToNext()) {
				final BookInfo info = new BookInfo();
				fill(c, info);
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 书架用的游标（有 _id 列） */
	public Cursor query(final String selection, final String orderBy) {
		open();
		return db.query(TABLE, COLUMNS, selection, null, null, null, orderBy);
	}

	/** 写回一本书的标题、作者、封面与标记 */
	public boolean update(final BookInfo info) {
		open();
		final ContentValues v = new ContentValues();
		v.put("title", info.title);
		v.put("author", info.author);
		v.put("cover_path", info.coverPath);
		v.put("flags", info.flags.bits);
		return db.update(TABLE, v, "_id=?", new String[] { String.valueOf(info.bookId) }) > 0;
	}

	/** 记下这本书刚被打开 */
	public void markRead(final long bookId) {
		open();
		final ContentValues v = new ContentValues();
		v.put("last_read", System.currentTimeMillis());
		db.update(TABLE, v, "_id=?", new String[] { String.valueOf(bookId) });
	}

	/** 清空书籍库（书、书签与章节） */
	public void clear() {
		open();
		db.delete(TABLE, null, null);
		db.delete("bookmarks", null, null);
		db.delete("chapters", null, null);
	}

	private static void fill(final Cursor c, final BookInfo info) {
		info.bookId = c.getLong(0);
		info.setFilePath(c.getString(1));
		info.title = c.getString(2);
		info.author = c.getString(3);
		info.encoding = c.getString(4);
		info.fileType = c.getInt(5);
		info.coverPath = c.getString(6);
		info.tempPath = c.getString(7);
		info.flags.bits = c.getLong(8);
		info.initFileInfo();
	}

	public boolean removeBook(final long bookId) {
		open();
		return db.delete(TABLE, "_id=?", new String[] { String.valueOf(bookId) }) > 0;
	}

	/** 一本书的书签，按书中位置排 */
	public ArrayList<Bookmark> loadBookmarks(final long bookId) {
		final ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		final Cursor c = db.query("bookmarks", new String[] { "_id", "name", "position" }, "book_id=?",
				new String[] { String.valueOf(bookId) }, null, null, "position");
		try {
			while (c.moveToNext()) {
				final Bookmark b = new Bookmark();
				b.id = c.getLong(0);
				b.name = c.getString(1);
				b.position = c.getLong(2);
				list.add(b);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public boolean deleteBookmark(final long id) {
		return db.delete("bookmarks", "_id=?", new String[] { String.valueOf(id) }) > 0;
	}

	/** 删去一本书的全部书签 */
	public boolean deleteBookmarks(final long bookId) {
		return db.delete("bookmarks", "book_id=?", new String[] { String.valueOf(bookId) }) > 0;
	}

	/** 一本书存下的章节（用户提取的，可改名），按位置排 */
	public ArrayList<ChapterItem> loadChapters(final long bookId) {
		final ArrayList<ChapterItem> list = new ArrayList<ChapterItem>();
		final Cursor c = db.query("chapters", new String[] { "_id", "name", "position" }, "book_id=?",
				new String[] { String.valueOf(bookId) }, null, null, "position");
		try {
			while (c.moveToNext()) {
				list.add(new EditableChapterItem(c.getLong(0), c.getString(1), c.getLong(2)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 用 chapters 换下这本书存着的章节，各章记下新行号 */
	public void saveChapters(final ArrayList<ChapterItem> chapters, final long bookId) {
		db.beginTransaction();
		try {
			deleteChapters(bookId);
			for (final ChapterItem item : chapters) {
				final ContentValues v = new ContentValues();
				v.put("book_id", bookId);
				v.put("name", item.getName());
				v.put("position", item.getPosition());
				item.setId(db.insert("chapters", null, v));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public boolean deleteChapter(final long id) {
		return db.delete("chapters", "_id=?", new String[] { String.valueOf(id) }) > 0;
	}

	public boolean deleteChapters(final long bookId) {
		return db.delete("chapters", "book_id=?", new String[] { String.valueOf(bookId) }) > 0;
	}
}
