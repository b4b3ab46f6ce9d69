package dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.ReadComponent.ReadModule.statistic.bean.ReadCountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节阅读字数记录表（readcount），在 ReadTimeDao 的统计库中
 */
public class ReadCountDao {
    private static final String TABLE = "readcount";
    private static volatile ReadCountDao sInstance;

    public static ReadCountDao getInstance() {
        if (sInstance == null) {
            synchronized (ReadCountDao.class) {
                if (sInstance == null) {
                    sInstance = new ReadCountDao();
                }
            }
        }
        return sInstance;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private ContentValues toValues(ReadCountInfo info) {
        ContentValues v = new ContentValues();
        v.put("type", info.mType);
        v.put("bookid", info.mBookId);
        v.put("username", nonNull(info.mUserName));
        v.put("chapid", info.mChapId);
        v.put("wordcount", info.mChapWordCount);
        v.put("data", info.mData);
        return v;
    }

    private ReadCountInfo read(Cursor c) {
        ReadCountInfo info = new ReadCountInfo();
        info.mId = c.getLong(0);
        info.mType = c.getInt(1);
        info.mBookId = c.getInt(2);
        info.mUserName = c.getString(3);
        info.mChapId = c.getInt(4);
        info.mChapWordCount = c.getInt(5);
        info.mData = c.getString(6);
        return info;
    }

    public long insert(ReadCountInfo info) {
        return ReadTimeDao.db().insert(TABLE, null, toValues(info));
    }

    public int update(ReadCountInfo info) {
        return ReadTimeDao.db().update(TABLE, toValues(info), "id=?", new String[]{String.valueOf(info.mId)});
    }

    public ReadCountInfo query(int type, int bookId, String userName, int chapterId) {
        Cursor c = ReadTimeDao.db().query(TABLE, null, "type=? AND bookid=? AND username=? AND chapid=?",
                new String[]{String.valueOf(type), String.valueOf(bookId), nonNull(userName), String.valueOf(chapterId)},
                null, null, null);
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    public List<ReadCountInfo> queryList(int type, int bookId, String userName) {
        List<ReadCountInfo> list = new ArrayList<>();
        Cursor c = ReadTimeDao.db().query(TABLE, null, "type=? AND bookid=? AND username=?",
                new String[]{String.valueOf(type), String.valueOf(bookId), nonNull(userName)}, null, null, "chapid");
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public int deleteAll(int type, int bookId, String userName) {
        return ReadTimeDao.db().delete(TABLE, "type=? AND bookid=? AND username=?",
                new String[]{String.valueOf(type), String.valueOf(bookId), nonNull(userName)});
    }
}
