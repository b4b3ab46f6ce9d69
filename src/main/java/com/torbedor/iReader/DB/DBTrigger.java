/*
 * Holds the SQL for two SQLite triggers that run after a booklist row is deleted. They delete the
 * marklist rows whose markbookid, and the highlight rows whose bookid, equal the deleted row's id.
 * DBHelper runs both when the database is created, and the upgrade hook is empty.
 */
package com.torbedor.iReader.DB;

import android.database.sqlite.SQLiteDatabase;

public final class DBTrigger {
    private static DBTrigger mDBTrigger = null;

    private static String BOOK_MARK_TRIGGER = "BookMarkTrigger";
    private static String BOOK_HIGHTLIGHT_TRIGGER = "BookHightTrigger";

    /**
     * Deletes the marks of a book when the book is deleted.
     */
    public static String CREATE_BOOK_DELETE_MARK_TRIGGER = "CREATE TRIGGER IF NOT EXISTS " + BOOK_MARK_TRIGGER + " AFTER DELETE ON booklist FOR EACH ROW  BEGIN DELETE FROM marklist WHERE markbookid= old.id ; END";

    /**
     * Deletes the highlights of a book when the book is deleted.
     */
    public static String CREATE_BOOK_DELETE_HIGHT_TRIGGER = "CREATE TRIGGER IF NOT EXISTS " + BOOK_HIGHTLIGHT_TRIGGER + " AFTER DELETE ON booklist FOR EACH ROW  BEGIN DELETE FROM highlight WHERE bookid= old.id ; END";

    private DBTrigger() {

    }

    /**
     * The single instance is created on the first call and then reused.
     */
    public static DBTrigger getInstance() {
        if (mDBTrigger == null) {
            mDBTrigger = new DBTrigger();
        }
        return mDBTrigger;
    }

    /**
     * IF NOT EXISTS turns either statement into a no-op when a trigger of that name is already
     * present.
     */
    public void onCreateTrigger(SQLiteDatabase db) {
        db.execSQL(CREATE_BOOK_DELETE_HIGHT_TRIGGER);
        db.execSQL(CREATE_BOOK_DELETE_MARK_TRIGGER);
    }

    /**
     * Called on every version upgrade, but it runs no statements, so the schema and the triggers
     * stay unchanged.
     */
    public void onUpgrade(SQLiteDatabase db) {

    }

}
