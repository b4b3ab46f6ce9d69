package dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.ReadComponent.ReadModule.statistic.bean.ReadTimeInfo;
import com.torbedor.iReader.app.APP;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读时长记录表（readtime）。与 ReadCountDao 共用同一个统计库。
 */
public class ReadTimeDao {
    private static final String TABLE = "readtime";
    private static volatile ReadTimeDao sInstance;
    private static StatDB sDB;

    /** 阅读统计库：readtime 与 readcount 两张表 */
    static class StatDB extends SQLiteOpenHelper {
        StatDB() {
            super(APP.getAppContext(), "readstat.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS readtime (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, "
                    + "bookid INTEGER, username TEXT, date TEXT, data TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS readcount (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, "
                    + "bookid INTEGER, username TEXT, chapid INTEGER, wordcount INTEGER, data TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    static synchronized SQLiteDatabase db() {
        if (sDB == null) {
            sDB = new StatDB();
        }
        return sDB.getWritableDatabase();
    }

    public static ReadTimeDao getInstance() {
        if (sInstance == null) {
            synchronized (ReadTimeDao.class) {
                if (sInstance == null) {
                    sInstance = new ReadTimeDao();
                }
            }
        }
        return sInstance;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private ContentValues toValues(ReadTimeInfo info) {
        ContentValues v = new ContentValues();
        v.put("type", info.mType);
        v.put("bookid", info.mBookId);
        v.put("username", nonNull(info.mUserName));
        v.put("date", info.mFormatDate);
        v.put("data", info.mData);
        return v;
    }

    private ReadTimeInfo read(Cursor c) {
        ReadTimeInfo info = new ReadTimeInfo();
        info.mId = c.getLong(0);
        info.mType = c.getInt(1);
        info.mBookId = c.getInt(2);
        info.mUserName = c.getString(3);
        info.mFormatDate = c.getString(4);
        info.mData = c.getString(5);
        return info;
    }

    public long insert(ReadTimeInfo info) {
        return db().insert(TABLE, null, toValues(info));
    }

    public int update(ReadTimeInfo info) {
        return db().update(TABLE, toValues(info), "id=?", new String[]{String.valueOf(info.mId)});
    }

    public int delete(ReadTimeInfo info) {
        return db().delete(TABLE, "id=?", new String[]{String.valueOf(info.mId)});
    }

    public ReadTimeInfo query(int type, int bookId, String userName, String date) {
        Cursor c = db().query(TABLE, null, "type=? AND bookid=? AND username=? AND date=?",
                new String[]{String.valueOf(type), String.valueOf(bookId), nonNull(userName), date}, null, null, null);
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    /** 某用户某类书的全部记录 */
    public List<ReadTimeInfo> queryList(int type, String userName) {
        List<ReadTimeInfo> list = new ArrayList<>();
        Cursor c = db().query(TABLE, null, "type=? AND username=?",
                new String[]{String.valueOf(type), nonNull(userName)}, null, null, "date");
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public int count(int type, int bookId, String userName) {
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE type=? AND bookid=? AND username=?",
                new String[]{String.valueOf(type), String.valueOf(bookId), nonNull(userName)});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
