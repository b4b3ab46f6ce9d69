/*
 * Opens the app's "iReader.db" SQLite database at schema version 10 through SQLiteOpenHelper. On
 * first creation it builds the book, mark, highlight, download and history tables from DBAdapter's
 * SQL and installs delete triggers. It then migrates rows from an older "iReader" database file,
 * if one exists in the database directory. Each old booklist row is read into a BookItem, some
 * rows are skipped, the file path is adjusted and the type code is remapped before insertBook
 * writes the row. Upgrades go to DBTrigger.onUpgrade, which runs no statements, so existing tables
 * are left as they are.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {
    public DBHelper() {
        // SQLiteOpenHelper calls onCreate when no database file exists yet and onUpgrade when the
        // stored version is lower than 10.
        super(APP.getAppContext(), "iReader.db", null, 10);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBAdapter.getSQLCreateBookList());
        db.execSQL(DBAdapter.getSQLCreateMarkList());
        db.execSQL(DBAdapter.getSQLCreateHighLightList());
        db.execSQL(DBAdapter.getSQLCreateDownloadList());
        db.execSQL(DBAdapter.getSQLCreateHistoryList());
        // The triggers are created after the tables because they are defined on booklist and
        // delete from marklist and highlight.
        DBTrigger.getInstance().onCreateTrigger(db);

        // Migration runs only here, so it happens once, when the new database is first created; a
        // failure is caught inside, so the new database may keep only the rows inserted before the
        // failure.
        tryRestoreBookList(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Moving from any older version runs no schema statements, because DBTrigger.onUpgrade is
        // empty.
        DBTrigger.getInstance().onUpgrade(db);
    }

    /**
     * Copies the book list of the old "iReader" database, if present, into the new one.
     *
     * @param db
     */
    private void tryRestoreBookList(SQLiteDatabase db) {
        Cursor c = null;
        String path_old_db = PATH.getDataBaseDir() + "iReader";
        // Without an old database file there is nothing to migrate and the new booklist starts
        // empty.
        if (!FILE.isExist(path_old_db)) {
            return;
        }

        SQLiteDatabase old_db = null;
        try {
            old_db = SQLiteDatabase.openDatabase(path_old_db, null, SQLiteDatabase.OPEN_READONLY);
            c = old_db.query("booklist", null, null, null, null, null, null);
            while (c.moveToNext()) {
                BookItem bk = new BookItem();
                // Every column read here must exist in the old table; any exception in any row
                // ends the whole loop through the catch below, and rows already inserted stay.
                bk.mName = c.getString(c.getColumnIndex("name"));
                bk.mFile = c.getString(c.getColumnIndex("path"));
                bk.mCharset = c.getString(c.getColumnIndex("charset"));
                bk.mCoverPath = c.getString(c.getColumnIndex("cover"));
                bk.mReadPosition = c.getString(c.getColumnIndex("last_page"));
                bk.mReadTime = c.getLong(c.getColumnIndex("last_date"));

                // skip rows whose long_data3 is set to a non-zero value
                if (c.getColumnIndex("long_data3") != -1) {
                    boolean isNull = c.isNull(c.getColumnIndex("long_data3"));
                    int value = c.getInt(c.getColumnIndex("long_data3"));

                    if (!isNull && value != 0) {
                        continue;
                    }
                }
                // The path is adjusted before the type is checked, so this also runs for rows the
                // switch later drops.
                fixVersionMovePath(bk);
                int type = c.getInt(c.getColumnIndex("type"));
                // map the old type codes to the new ones; unknown types are dropped
                switch (type) {
                    case 12:
                        bk.mType = 8;
                        insertBook(db, bk);
                        break;
                    case 4:
                        bk.mType = 2;
                        insertBook(db, bk);
                        break;
                    case 2:
                        bk.mType = 1;
                        insertBook(db, bk);
                        break;
                    case 10:
                        bk.mType = 5;
                        insertBook(db, bk);
                        break;
                    case 14:
                        bk.mType = 9;
                        bk.mReadSumary = c.getString(c.getColumnIndex("last_page_title"));
                        insertBook(db, bk);
                        break;
                    case 15:
                        bk.mType = 10;
                        bk.mReadSumary = c.getString(c.getColumnIndex("last_page_title"));
                        insertBook(db, bk);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (old_db != null) {
                old_db.close();
            }
        }
    }

    private void insertBook(SQLiteDatabase db, BookItem bk) {
        Log.i("LOG", "insertBook old:" + bk.mCoverPath + " " + bk.mName);

        // Columns not filled from the old row take whatever values the new BookItem's fields
        // already hold.
        ContentValues values = new ContentValues();
        values.put("name", bk.mName);
        values.put("path", bk.mFile);
        values.put("type", bk.mType);
        values.put("coverpath", bk.mCoverPath);
        values.put("coverusedef", bk.mIsUserDefCover);
        values.put("charset", bk.mCharset);
        values.put("pinyin", bk.mPinYin);
        values.put("readposition", bk.mReadPosition);
        values.put("readpercent", bk.mReadPercent);
        values.put("readlasttime", bk.mReadTime);
        values.put("readtotaltime", bk.mReadPosition);
        values.put("readsummary", bk.mReadSumary);
        values.put("readzoom", bk.mReadZoom);
        values.put("readoffsetx", bk.mReadOffsetX);
        values.put("readoffsety", bk.mReadOffsetY);
        values.put("author", bk.mAuthor);
        values.put("bookid", bk.mBookID);
        values.put("isbn", bk.mISBN);
        values.put("pubisher", bk.mPublisher);
        values.put("publishdate", bk.mPublishDate);
        values.put("class", bk.mClass);
        values.put("tags", bk.mTags);
        values.put("downstatus", bk.mDownStatus);
        values.put("downtotalsize", bk.mDownTotalSize);
        values.put("downurl", bk.mDownUrl);
        values.put("shelfcandel", bk.mIsDeleteable);
        values.put("shelfweight", bk.mShelfOrderWeight);
        values.put("shelfhide", bk.mShelfHide);
        values.put("newchapcount", bk.mNewChapCount);
        values.put("autoorder", bk.mAutoOrder);

        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and the result is
        // ignored, so a row that fails to insert is skipped without notice.
        db.insert("booklist", null, values);
    }

    /**
     * Prefixes the book path with the first segment of the SD card directory
     * and uses the result if that file exists.
     *
     * @param bk
     */
    private void fixVersionMovePath(BookItem bk) {
        if (bk == null) {
            return;
        }
        try {
            String path = bk.mFile;
            String dir = Device.getSDCardDir();
            // dir1 is everything before the second "/" in the SD card directory, for example
            // "/mnt/sdcard" gives "/mnt"; if there is no "/" after index 0, indexOf gives -1,
            // substring throws, and the catch leaves mFile unchanged.
            String dir1 = dir.substring(0, dir.indexOf("/", 1));
            if (dir1 == null || dir1.equals("")) {
                dir1 = "";
            }

            // Example: a stored path "/sdcard/book.txt" becomes "/mnt/sdcard/book.txt", and it is
            // kept only if that file exists, otherwise the old path remains.
            String fullPath = dir1 + path;
            File file = new File(fullPath);
            if (file.exists()) {
                bk.mFile = fullPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
