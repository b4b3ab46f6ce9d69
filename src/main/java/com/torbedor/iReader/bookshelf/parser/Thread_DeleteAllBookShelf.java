/*
 * Deletes every book from the shelf on its own thread and reports progress to a Handler. Construct
 * it, then call start. run sends 201 first, 204 after each book and 202 at the end, even when the
 * shelf is empty.
 */
package com.torbedor.iReader.bookshelf.parser;

import android.database.Cursor;
import android.os.Handler;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**删除所有书籍线程
 */
public class Thread_DeleteAllBookShelf implements Runnable
{
    private boolean isStop = false;

    /**
     * When true, the book file, its cover and its chapter list are deleted as well, not only the
     * cache file and database row.
     */
    private boolean mIsLocalRemove = false;

    private Handler mHandler;

    private Thread mThread;

    public Thread_DeleteAllBookShelf(Handler handler, boolean isLocalRemove)
    {
        mThread = new Thread(this);
        mHandler = handler;
        isStop = false;
        mIsLocalRemove = isLocalRemove;
    }

    public void start()
    {
        mThread.start();
    }

    @Override
    public void run()
    {
        mHandler.sendEmptyMessage(201);

        DBAdapter dbAdapter    = DBAdapter.getInstance();

        Cursor cursor = dbAdapter.queryBooks(null, null);

        if (cursor.moveToFirst())
        {
            do
            {
                // Removing any queued 204 first keeps at most one progress message pending.
                mHandler.removeMessages(204);

                String mFile      = cursor.getString(cursor.getColumnIndex("path"));
                String cachePath = PATH.getBookCachePathName(mFile);
                cachePath += ".cache";
                FILE.delete(cachePath);
                // 删除电子书时，是否同时删除源文件和封面文件
                if (mIsLocalRemove)
                {
                    String bookCover = cursor.getString(cursor.getColumnIndex("coverpath"));
                    int bookId = cursor.getInt(cursor.getColumnIndex("bookid"));
                    FILE.delete(PATH.getChapListPathName(bookId));
                    FILE.delete(mFile);
                    FILE.delete(bookCover);
                }
                dbAdapter.deleteBook(mFile);

                mHandler.sendEmptyMessage(204);

            }
            while (cursor.moveToNext()&& !isStop);
        }

        cursor.close();
        mHandler.sendEmptyMessage(202);
    }

    /**
     * The flag is checked only after the next row is fetched, so the book in progress is finished,
     * and run still sends 202.
     */
    public void stop()
    {
        isStop = true;
    }
}
