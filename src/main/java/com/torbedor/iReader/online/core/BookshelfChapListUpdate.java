/*
 * Checks serialized bookshelf books, those of type "10", for new chapters one book at a time. init
 * must run before startUpdate because it creates the queue. The queue is filled with record and
 * book IDs, most recently read first. updateNext sends the next book ID to ChapListData, and its
 * ChapListUpdateListener receives this object. When the queue is empty, a toast reports how many
 * books updateNewChapCount recorded.
 */
package com.torbedor.iReader.online.core;

import android.database.Cursor;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.LinkedList;
import java.util.Queue;

public class BookshelfChapListUpdate {
    private ChapListData chapListData;
    private Queue pendingQueue;
    int updateCount;
    /**
     * Holds the task that was polled last, so it is still available after it leaves the queue.
     */
    ChapUpdateTask currentItem;

    final void updateNext() {
        if (pendingQueue.isEmpty()) {
            if (updateCount > 0) {
                APP.showToast(String.format(APP.getString(R.string.update_serialize_succ),
                        updateCount));
            } else {
                APP.showToast(APP.getString(R.string.no_serialize_book));
            }
            return;
        }

        currentItem = (ChapUpdateTask) pendingQueue.poll();
        chapListData.updateChapList(currentItem.bookId);
    }

    // stores the new chapter count of an updated book and notifies the bookshelf
    static void updateNewChapCount(BookshelfChapListUpdate update, int recordId, int newChapCount) {
        // A record missing from the database is not counted and triggers no message.
        BookItem book = DBAdapter.getInstance().queryBook(recordId);
        if (book != null) {
            update.updateCount++;
            book.mNewChapCount = newChapCount;
            DBAdapter.getInstance().updateBook(book);
            APP.sendMessage(116, book.mFile);
        }
    }

    public void init() {
        updateCount = 0;
        chapListData = new ChapListData();
        chapListData.setEventListener(new ChapListUpdateListener(this));
        pendingQueue = new LinkedList();

        String recordSelection = "type == \"10\"";
        String orderBY = "readlasttime desc";

        Cursor cursor = DBAdapter.getInstance().queryBooks(recordSelection, orderBY);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                ChapUpdateTask item = new ChapUpdateTask();
                item.recordId = cursor.getInt(cursor.getColumnIndex("id"));
                item.bookId = cursor.getInt(cursor.getColumnIndex("bookid"));
                pendingQueue.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    public void startUpdate() {
        if (pendingQueue.isEmpty()) {
            APP.showToast(APP.getAppContext().getResources()
                    .getString(R.string.no_serialize_book));
        } else {
            APP.showToast(APP.getAppContext().getResources()
                    .getString(R.string.start_update_serialize));
            updateNext();
        }
    }

    /**
     * The null checks let this run before init; clearing the queue makes the next updateNext show
     * the final toast.
     */
    public void stopUpdate() {
        if (pendingQueue != null)
            pendingQueue.clear();
        if (chapListData != null)
            chapListData.release();
    }
}
