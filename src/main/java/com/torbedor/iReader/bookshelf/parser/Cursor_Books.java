/*
 * Adapts a database cursor of bookshelf rows into BookHolder objects for a grid. Column indexes
 * are looked up by name once in the constructor and reused for every row. getCount pads the item
 * count up to one screen of rows times columns. readItemsData reads a window of rows and attaches
 * a BookStatus built from the download manager's record for each path, and getDefCoverBitmap
 * supplies a placeholder cover per book type.
 */
package com.torbedor.iReader.bookshelf.parser;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.BitmapMgr;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.item.BookStatus;
import com.torbedor.iReader.online.DOWNLOAD_INFO;
import com.torbedor.iReader.online.core.EBK3DownloadManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

public class Cursor_Books
{
    private Cursor mCursor;

    private int mBookNameIndex;

    private int mBookTypeIndex;
    
    private int mBookPathIndex;
    
    private int mBookIDIndex;

    private int mUseDefBookCover;

    private int mBookCoverPath;

    private int mID;

    /**
     * Both screen dimensions stay 0 until their setters run; in that case getCount is just the
     * cursor's row count.
     */
    private int mDefaultScreenRows;

    private int mLineCols;
    
    private int mBookChapterNewCount;

    public Cursor_Books(Context context, Cursor cursor)
    {
        mCursor = cursor;
        mBookNameIndex = mCursor.getColumnIndex("name");
        mID = mCursor.getColumnIndex("_id");
        mBookCoverPath = mCursor.getColumnIndex("coverpath");
        mBookTypeIndex = mCursor.getColumnIndex("type");
        mUseDefBookCover = mCursor.getColumnIndex("coverusedef");
        mBookPathIndex = mCursor.getColumnIndex("path");
        mBookIDIndex = mCursor.getColumnIndex("bookid");
        mBookChapterNewCount = mCursor.getColumnIndex("newchapcount");
    }

    public int getDefaultScreenRows()
    {
        return mDefaultScreenRows;
    }

    public void setDefaultScreenRows(int mDefaultScreenRows)
    {
        this.mDefaultScreenRows = mDefaultScreenRows;
    }

    public int getLineCols()
    {
        return mLineCols;
    }

    public void setLineCols(int mLineCols)
    {
        this.mLineCols = mLineCols;
    }

    /**
     * The column indexes found in the constructor are kept, so the new cursor must have the same
     * columns in the same positions.
     */
    public void chageCursor(Cursor cursor)
    {
        mCursor = cursor;
    }

    /**
     * Returns the larger of the row count and rows times columns, so a part-filled screen still
     * gets empty slots. For example, 3 rows, 3 columns and 5 books return 9.
     */
    public int getCount()
    {
        return mCursor.getCount() < (mDefaultScreenRows * mLineCols) ? (mDefaultScreenRows * mLineCols)
                : mCursor.getCount();
    }

    public int getCursorCount()
    {
        return mCursor.getCount();
    }

    /**
     * Chooses the drawable by type: 2 is UMD, 3 and 4 are HTML, 5 is EPUB, 8 to 10 are EBK, and
     * anything else is TXT. The current reader skin's themed bitmap is preferred, with BitmapMgr
     * as the fallback. bookType must be below 12 to index the array.
     */
    private final Bitmap loadDefCoverBitmap(int bookType)
    {
        Bitmap[] mDefaultCoverBitmapArr = new Bitmap[12]; // 默认书籍封面图
        if (mDefaultCoverBitmapArr[bookType] == null)
        {
            int drawbleID;
            switch (bookType)
            {
                case 2:
                {
                    drawbleID = R.drawable.cover_umd;
                    break;
                }
                case 3:
                case 4:
                {
                    drawbleID = R.drawable.cover_html;
                    break;
                }
                case 5:
                {
                    drawbleID = R.drawable.cover_epub;
                    break;
                }
                case 8:
                case 9:
                case 10:
                {
                    drawbleID = R.drawable.cover_ebk;
                    break;
                }
                default:
                    drawbleID = R.drawable.cover_txt;
                    break;
            }
            Bitmap bitmap = APP.mITheme.getBitmapByNoState(
                    ConfigMgr.getInstance().getGeneralConfig().mReaderSkin, drawbleID);
            if (bitmap == null)
                bitmap = BitmapMgr.getInstance().getBitmap(drawbleID, null);
            mDefaultCoverBitmapArr[bookType] = bitmap;
        }
        return mDefaultCoverBitmapArr[bookType];
    }
    
    public final Bitmap getDefCoverBitmap(int bookType)
    {
        Bitmap cover_bitmap = null;
        // Types outside the listed set, such as 0, 6 or 11, get the type 8 cover, which also keeps
        // the index below 12. Type 1 reaches the TXT default.
        switch (bookType)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
            case 10:
                cover_bitmap = loadDefCoverBitmap(bookType);
                break;
            default:
                cover_bitmap = loadDefCoverBitmap(8);
                break;
        }
        return cover_bitmap;
    }

    /**
     * Reads rows startIndex through startIndex + nItemsLen - 1, clamped to the last row. For
     * example, start 6 with length 6 on an 8-row cursor returns rows 6 and 7, and a start past the
     * end returns an empty list.
     */
    public List<BookHolder> readItemsData(int startIndex, int nItemsLen)
    {
        int lastIndex = startIndex + nItemsLen - 1;
        List<BookHolder> items = new ArrayList<BookHolder>();
        if (lastIndex >= mCursor.getCount())
            lastIndex = mCursor.getCount() - 1;
        for (int i = startIndex; i <= lastIndex; i++)
        {   
            BookHolder holder = new BookHolder();
            // If a read fails, the holder keeps the fields set before the failure and is still
            // added.
            try
            {
                mCursor.moveToPosition(i);
                holder.mID = mCursor.getInt(mID);
                holder.mBookName = mCursor.getString(mBookNameIndex);
                holder.mBookType = mCursor.getInt(mBookTypeIndex);
                holder.mUseBookCover = mCursor.getInt(mUseDefBookCover) > 0;
                holder.mCoverPath = mCursor.getString(mBookCoverPath);
                holder.mBookPath = mCursor.getString(mBookPathIndex);
                holder.mBookId = mCursor.getInt(mBookIDIndex);
                holder.mNewChapter = false;
                int newChapter = mCursor.getInt(mBookChapterNewCount);
                if(newChapter > 0){
                    holder.mNewChapter = true;
                }
            }
            catch (Exception e)
            {
            }

            holder.bookStatus = initState(holder.mBookPath);
            items.add(holder);
        }// end for
        return items;
    }

    /**
     * The status is keyed by the path's hash code. Without a download record, its fields stay as
     * BookStatus constructs them.
     */
    public BookStatus initState(String bookPath)
    {
        BookStatus tempBookStatus = new BookStatus(bookPath.hashCode());           
        
        DOWNLOAD_INFO infor = EBK3DownloadManager.getInstance().getDownloadInfo(bookPath);

        if (infor != null)
        {
            // A zero total size would divide by zero, so progress is reported as 0. Otherwise, for
            // example, 512 of 2048 bytes gives 0.25.
            if (infor.fileTotalSize == 0){
                tempBookStatus.progress = 0;
            }else{
                tempBookStatus.progress = (float)infor.fileCurrSize / infor.fileTotalSize;
            }
            
            LOG.I("LOG", "tempBookStatus.mPercent:" + tempBookStatus.progress + " infor.fileCurrSize:" + infor.fileCurrSize +" infor.fileTotalSize:"+ infor.fileTotalSize);
            tempBookStatus.status = infor.downloadStatus;                                          
        }

        return tempBookStatus;
    }
}
