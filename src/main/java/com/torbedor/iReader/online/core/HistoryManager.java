/*
 * Keeps a capped list of history text entries in the history table through DBAdapter, as a single
 * shared instance. addHistory stores an entry and records the cap. getHistoryItems reads one page
 * of rows as an "id,info" string. release trims the table so that only the newest rows, up to that
 * cap, remain, so the cap takes effect only when release runs after addHistory has set it.
 */
package com.torbedor.iReader.online.core;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * 历史记录管理
 * 
 */
public class HistoryManager {
    private final static HistoryManager instance = new HistoryManager();

    /** 历史记录最大数目 */
    private int                         maxHistoryCount = 100;

    private HistoryManager() {
    }

    public static HistoryManager getInstance() {
        return instance;
    }

    public void addHistory(String historyItem, int historyCount) {
        maxHistoryCount = historyCount;
        HISTORY_DB_ITEM item = new HISTORY_DB_ITEM();
        item.info = historyItem;
        // The same text is passed to deleteHistory before insertHistory, so any earlier entry for
        // it is cleared before the new row is written.
        DBAdapter.getInstance().deleteHistory(historyItem);
        DBAdapter.getInstance().insertHistory(item);
    }

    /**
     * 删除所有记录
     */
    public void deleteAllHistory() {
        DBAdapter.getInstance().execSQL("delete from history");
    }

    /**
     * 删除记录
     * 
     * @param id
     */
    public void deleteHistory(int id) {
        DBAdapter.getInstance().deleteHistory(id);
    }

    /**
     * 获取指定页的历史记录
     * 
     * @param count 每页的行数
     * @param page 页码,起始值为1
     * 
     * @return string,格式为 id,itemInfo|id,itemInfo|id2,itemInfo2|...
     */
    public String getHistoryItems(int count, int page) {
        StringBuilder sb = new StringBuilder("");
        Cursor cursor = DBAdapter.getInstance().queryHistory(
                null,
                null);
        if (cursor.getCount() > 0) {
            int counter = 0;

            // Rows are skipped until counter reaches start_from, and reading stops at countTo. For
            // count 10 and page 2 this returns rows 10 to 19, and a page of 0 or below clamps to
            // the first page.
            int start_from = (page - 1) * count;
            if (start_from < 0) {
                start_from = 0;
            }

            int countTo = start_from + count;
            int id = 0;
            String info;
            while (cursor.moveToNext() && counter < countTo) {
                if (counter >= start_from) {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                    info = cursor.getString(cursor.getColumnIndex("info"));
                    // The separator goes before every row except the first of the page, which
                    // gives "id,info|id,info" with no trailing bar.
                    if (counter > start_from) {
                        sb.append("|");
                    }
                    sb.append(id + "," + info);
                }
                counter++;
            }
            cursor.close();

            return sb.toString();
        } else // no record at all
        {
            cursor.close();
            return "";
        }
    }

    /**
     * 回收资源
     */
    public void release() {
        String sql;
        int id = 0;

        // Skipping maxHistoryCount rows, newest first, selects the first row past the cap. With
        // ids 1 to 150 and a cap of 100 it finds id 50, and deleting every _id up to 50 leaves the
        // newest 100. When no row lies past the cap, the method returns without deleting.
        sql = "select * from history order by _id desc limit "
                + maxHistoryCount + ",1";
        Cursor cursor = DBAdapter.getInstance()
                .execRawQuery(sql);

        if (cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } else {
            cursor.close();
            return;
        }
        cursor.close();

        if (id > 0) {
            sql = "delete from history where _id<=" + id;
            DBAdapter.getInstance().execSQL(sql);
        }
    }
}
