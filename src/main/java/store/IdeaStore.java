package store;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torbedor.iReader.DB.DBAdapter;

import java.util.ArrayList;

import note.Bookmark;

/**
 * 章节位置想法（Bookmark）的本地库：书的库里一张表，按书和唯一键存取
 */
public class IdeaStore {
	private static final IdeaStore INSTANCE = new IdeaStore();
	private static final String COLUMNS = "id, bookid, uniquecheck, positionstart, positionend, percent, chapterid, chaptername, summary, remark, privacy, style";
	private DBAdapter mReady;

	public static IdeaStore getInstance() {
		return INSTANCE;
	}

	private synchronized DBAdapter db() {
		DBAdapter db = DBAdapter.getInstance();
		if (mReady != db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS idealist (id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER, uniquecheck TEXT,"
					+ " positionstart TEXT, positionend TEXT, percent REAL, chapterid INTEGER, chaptername TEXT, summary TEXT,"
					+ " remark TEXT, privacy INTEGER, style INTEGER)");
			mReady = db;
		}
		return db;
	}

	private static void bind(SQLiteStatement st, Bookmark b) {
		st.bindLong(1, b.bookId);
		String[] texts = {b.unique, b.positionS, b.positionE};
		for (int i = 0; i < texts.length; i++) {
			bindText(st, 2 + i, texts[i]);
		}
		st.bindDouble(5, b.percent);
		st.bindLong(6, b.chapterId);
		bindText(st, 7, b.chapterName);
		bindText(st, 8, b.summary);
		bindText(st, 9, b.remark);
		st.bindLong(10, b.privacyType);
		st.bindLong(11, b.style);
	}

	private static void bindText(SQLiteStatement st, int index, String value) {
		if (value == null) {
			st.bindNull(index);
		} else {
			st.bindString(index, value);
		}
	}

	public void save(Bookmark bookmark) {
		SQLiteStatement st = db().compileStatement("INSERT INTO idealist (bookid, uniquecheck, positionstart, positionend, percent, chapterid,"
				+ " chaptername, summary, remark, privacy, style) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		try {
			bind(st, bookmark);
			bookmark.id = st.executeInsert();
		} finally {
			st.close();
		}
	}

	/** 按唯一键写回内容、可见范围和时间 */
	public void update(Bookmark bookmark) {
		SQLiteStatement st = db().compileStatement("UPDATE idealist SET bookid = ?, uniquecheck = ?, positionstart = ?, positionend = ?, percent = ?,"
				+ " chapterid = ?, chaptername = ?, summary = ?, remark = ?, privacy = ?, style = ? WHERE uniquecheck = ?");
		try {
			bind(st, bookmark);
			bindText(st, 12, bookmark.unique);
			st.executeUpdateDelete();
		} finally {
			st.close();
		}
	}

	public void delete(Bookmark bookmark) {
		SQLiteStatement st = db().compileStatement("DELETE FROM idealist WHERE uniquecheck = ?");
		try {
			bindText(st, 1, bookmark.unique);
			st.executeUpdateDelete();
		} finally {
			st.close();
		}
	}

	public void deleteByBookId(long bookId) {
		SQLiteStatement st = db().compileStatement("DELETE FROM idealist WHERE bookid = ?");
		try {
			st.bindLong(1, bookId);
			st.executeUpdateDelete();
		} finally {
			st.close();
		}
	}

	public ArrayList<Bookmark> queryByBookId(long bookId) {
		return query("bookid = ?", String.valueOf(bookId));
	}

	public Bookmark queryByUnique(String unique) {
		ArrayList<Bookmark> list = unique == null ? new ArrayList<Bookmark>() : query("uniquecheck = ?", unique);
		return list.isEmpty() ? null : list.get(0);
	}

	private ArrayList<Bookmark> query(String where, String arg) {
		ArrayList<Bookmark> list = new ArrayList<>();
		Cursor c = db().rawQuery("SELECT " + COLUMNS + " FROM idealist WHERE " + where + " ORDER BY id", new String[]{arg});
		try {
			while (c.moveToNext()) {
				Bookmark b = new Bookmark();
				b.id = c.getLong(0);
				b.bookId = c.getLong(1);
				b.unique = c.getString(2);
				b.positionS = c.getString(3);
				b.positionE = c.getString(4);
				b.percent = c.getFloat(5);
				b.chapterId = c.getInt(6);
				b.chapterName = c.getString(7);
				b.summary = c.getString(8);
				b.remark = c.getString(9);
				b.privacyType = c.getInt(10);
				b.style = c.getLong(11);
				list.add(b);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
