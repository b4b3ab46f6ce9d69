/*
 * Turns reader navigation requests into page draws for a plain text book, and keeps bookmarks and
 * book records in the database through DBAdapter. Each move reads the front page's start or end
 * position and asks the stream parser for the neighbouring chapter. It draws within the chapter
 * when the page allows, and otherwise loads the chapter from cache and lands at its start or end.
 * Paging methods copy the front page into the back page before drawing and copy it back on
 * failure. On success they post a handler message, 302 for forward and 303 for backward. Scroll
 * variants draw straight into a given page and return 1, -1 or -2 instead.
 */
package com.torbedor.iReader.read.Book;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.BitmapMgr;
import com.torbedor.iReader.read.Core.AbsPainter;
import com.torbedor.iReader.read.Core.Block.AbsStreamBlock;
import com.torbedor.iReader.read.Core.Block.LinePaintBlockManager;
import com.torbedor.iReader.read.Core.Class.AbsChapter;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.Class.ReaderPosition;
import com.torbedor.iReader.read.Core.Class.TwoPoint;
import com.torbedor.iReader.read.Core.File.AbsFile;
import com.torbedor.iReader.read.Core.IStreamParser;
import com.torbedor.iReader.read.Core.Page;
import com.torbedor.iReader.tools.LOG;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Text book whose open thread, paging and goto all go through the shared core context (front and
 * back page, parser, painter) that the base class holds.
 */
public class Book_Type_Text extends AbsBook {
    MappedByteBuffer mMapBuffer;
    RandomAccessFile mRandomStream;
    /**
     * File object built from the path in the constructor.
     */
    protected AbsFile mBookFile;
    long mMapBufferLen;

    public Book_Type_Text(String filePath) {
        super(filePath);
        mBookFile = AbsFile.createFileByPath(filePath);
    }

    @Override
    public boolean canAddBookMark() {
        return true;
    }

    /**
     * The content and touch coordinates are not used; the mark always records the start of the
     * current front page.
     */
    @Override
    public boolean addBookMark(String content, float x, float y) {
        Page page = mCoreContext.getFrontPage();
        Positon pos = page.mReadPosition.getPosition(true);
        // The summary below is cut from the page's line cache, so an expired cache is redrawn
        // first to avoid a summary from stale lines.
        if (page.isLineCacheExpire(mCoreContext))
            page.draw(mCoreContext);
        BookMark bm = new BookMark();
        bm.mBookID = mBookItem.mID;
        bm.mPositon = pos.getPositionString();
        bm.mPercent = mCoreContext.mParser.getPercentByPosition(pos);
        // Keeps the first 20 units of the page text as the visible summary.
        bm.mSummary = page.getStartSummary(mCoreContext, 20);
        bm.mDate = System.currentTimeMillis();
        long ID = DBAdapter.getInstance().insertBookMark(bm);
        // DBAdapter reports a failed insert as -1, so any other row id counts as success.
        return ID != -1;
    }

    /**
     * Existence is decided by the book id plus the start position string only, so two marks at the
     * same position count as duplicates whatever their content.
     */
    @Override
    public boolean bookMarkIsExsit(String content, float x, float y) {
        Page page = mCoreContext.getFrontPage();
        Positon pos = page.mReadPosition.getPosition(true);
        BookMark bm = new BookMark();
        bm.mBookID = mBookItem.mID;
        bm.mPositon = pos.getPositionString();
        return DBAdapter.getInstance().queryByUniQuecheckBookMarkExsit(bm.mBookID, bm.mPositon);
    }

    @Override
    public boolean delBookMark(BookMark bm) {
        return DBAdapter.getInstance().deleteBookMark(bm.mID);
    }

    @Override
    public boolean canExtractChapter() {
        return false;
    }

    @Override
    public boolean canGoto() {
        return true;
    }

    /**
     * Scrolling is offered only when the painter reports fewer than 2 pages, e.g. 1 page gives
     * true and 2 gives false.
     */
    @Override
    public boolean canScroll() {
        if (mCoreContext.mPainter.getPageNum() < 2)
            return true;
        return false;
    }

    @Override
    public boolean canSetCharset() {
        return false;
    }

    @Override
    public boolean canShowTips() {
        return false;
    }

    /**
     * Undoes open: resets the open state, drops pending 401 and 301 messages and marks the core as
     * not ready.
     */
    @Override
    public void close() {
        try {
            mOpenState = 0;
            // Messages are removed before mHandler is set to null, since the calls need the
            // handler; any exception here is only printed so close never throws.
            mHandler.removeMessages(401);
            mHandler.removeMessages(301);
            mHandler = null;
            setCoreReady(false);
            BitmapMgr.getInstance().clearOptionsMap();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public int getChapterCount() {
        return 0;
    }

    @Override
    public ArrayList<AbsChapter> getChapterList() {
        return (ArrayList<AbsChapter>) mCoreContext.mParser.getChapterList();
    }

    @Override
    public ArrayList<BookMark> getBookMarkList() {
        return DBAdapter.getInstance().queryBookMarksA(mBookItem.mID);
    }

    @Override
    public ArrayList<BookHighLight> getBookHighLight(){
        return DBAdapter.getInstance().queryHighLightsList(mBookItem.mID);
    }

    @Override
    public String getCharset() {
        return mCoreContext.mReader.getCharset();
    }

    @Override
    public Positon getPosition(String pos) {
        return Positon.createFromString(pos);
    }

    @Override
    public void initReaderAndParser() throws IOException {

    }

    /**
     * Returns at once; myRun does its work on a separate thread, so callers must wait for handler
     * messages rather than assume the book is ready.
     */
    @Override
    public void open(Handler handler) {
        mOpenState = 1;
        mHandler = handler;
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                myRun();
            }
        });
        mThread.setName("Thread_OpenParser");
        mThread.start();

    }

    /**
     * A book item with id -1 has no database row yet and is inserted; any other id updates the
     * existing row.
     */
    @Override
    public void save(Object object, float x, float y) {
        if (isOpen()) {

            if (mBookItem.mID == -1) {
                DBAdapter.getInstance().insertBook(mBookItem);
            } else {
                DBAdapter.getInstance().updateBook(mBookItem);
            }
        }
    }

    /**
     * Same insert or update rule as the other save, but it stamps the current time as the read
     * time first and logs the row result.
     */
    @Override
    public void save(float x, float y) {
        if (isOpen()) {
            mBookItem.mReadTime = System.currentTimeMillis();
            long r;
            if (mBookItem.mID == -1) {
                r = DBAdapter.getInstance().insertBook(mBookItem);
            } else {
                r = DBAdapter.getInstance().updateBook(mBookItem);
            }

            LOG.E("LOG", "save book:" + r);
        }
    }

    /**
     * Only the book item's charset is changed; nothing here re-reads the text with it.
     */
    @Override
    public String setCharset(String charset) {
        mBookItem.mCharset = charset;
        return charset;
    }

    public void loadChapThread(int chapIndex, Message lastMsg) {
    }

    @Override
    public int myRun() {
        return 0;
    }

    /**
     * Sets start and end to the same position so the render lays out the page from that point.
     * Unlike tryLoadChap, a cache load failure here propagates to the caller as an exception.
     */
    public void renderOpen(Positon positon) throws Exception {
        Page targetPage = mCoreContext.getFrontPage();
        IStreamParser parser = mCoreContext.mParser;
        targetPage.mReadPosition.setPosition(true, positon);
        targetPage.mReadPosition.setPosition(false, positon);
        if (parser.needLoadChap(positon.mChapIndex)) {
            mCoreContext.mParser.loadChapFromCache(positon.mChapIndex);
        }
        mCoreContext.render(targetPage);
    }

    /**
     * Returns 1 on platforms below API level 11 and 0 from 11 upward.
     */
    @Override
    public int getPictureCreaterType() {
        return Build.VERSION.SDK_INT < 11 ? 1 : 0;
    }

    /**
     * Jumps to a fraction of the book. The first position lookup only picks the target chapter and
     * the direction compared with the current start.
     */
    @Override
    public boolean onGoto(float index) {
        boolean r = false;
        LOG.E("LOG", "goto:" + index);
        Page targetPage = mCoreContext.getFrontPage();
        IStreamParser parser = mCoreContext.mParser;
        Positon curPositon = targetPage.mReadPosition.getPosition(true);
        Positon goPositon = parser.getPositionByPercent(index);
        int gotoChap = goPositon.mChapIndex;
        boolean forward = Positon.isForward(curPositon, goPositon);
        if (tryLoadChap(gotoChap)) {//章节缓存有效
            // The position is looked up again once the chapter is loaded, so the page starts from
            // the mapping made with the chapter present.
            goPositon = parser.getPositionByPercent(index);
            // Front state is copied to the back page before the redraw; if the draw fails the copy
            // is reversed so the front page is left as it was.
            swapPage(true);
            targetPage.mReadPosition.setPosition(true, goPositon);
            targetPage.mReadPosition.setPosition(false, goPositon);
            r = targetPage.draw(mCoreContext);
            if (!r)
                swapPage(false);

            // Only a successful jump posts a message: 302 when the target lies after the current
            // start, 303 otherwise.
            if (r) {
                if (forward)
                    sendEmptyMessage(302);
                else
                    sendEmptyMessage(303);
            }
        }
        return r;
    }

    /**
     * Same flow as the percent goto, but the caller's position is used as is, so its chapter index
     * must be one the parser can load.
     */
    @Override
    public boolean onGoto(Positon pos) {
        boolean r = false;
        Page targetPage = mCoreContext.getFrontPage();
        Positon curPositon = targetPage.mReadPosition.getPosition(true);
        Positon goPositon = pos;
        int gotoChap = goPositon.mChapIndex;
        boolean forward = Positon.isForward(curPositon, goPositon);
        if (tryLoadChap(gotoChap)) {//章节缓存有效
            swapPage(true);
            targetPage.mReadPosition.setPosition(true, goPositon);
            targetPage.mReadPosition.setPosition(false, goPositon);
            r = targetPage.draw(mCoreContext);
            if (!r)
                swapPage(false);

            if (r) {
                if (forward)
                    sendEmptyMessage(302);
                else
                    sendEmptyMessage(303);
            }
        }
        return r;
    }

    @Override
    public boolean onPreChapter() {
        return false;
    }

    @Override
    public boolean onNextChapter() {
        return false;
    }

    /**
     * Steps one page back. While the page can move back inside the loaded content it draws
     * backwards; otherwise it opens the previous chapter at its end.
     */
    @Override
    public void onPrePage(int x, int y) {
        boolean result = false;
        Page targetPage = mCoreContext.getFrontPage();
        IStreamParser parser = mCoreContext.mParser;
        int startChap = targetPage.mReadPosition.getChapIndex(true);
        // Computed from the page start because the previous page ends just before that position.
        int preChap = parser.getPreChapIndex(startChap);
        if (targetPage.canBack(mCoreContext)) {
            swapPage(true);
            result = targetPage.drawBack(mCoreContext, true);
            if (!result)
                swapPage(false);
        } else {
            // An index of -1 means there is no previous chapter, which shows the first-page tip
            // instead.
            if (preChap > -1) {
                // A failed chapter load returns silently: no page change and no message.
                if (!tryLoadChap(preChap)) {
                    return;
                }
                result = gotoChap(targetPage, preChap, false);
            } else
                showMsgFirstPage();
        }
        // The touch point is passed in arg1 and arg2 so the handler can start the page-turn from
        // where the user tapped.
        if (result) {
            Message msg = new Message();
            msg.what = 303;
            msg.arg1 = x;
            msg.arg2 = y;
            sendMessage(msg);
        }
    }

    /**
     * Same logic as onPrePage, but the success message is 304 and carries the drag points as obj
     * instead of coordinates.
     */
    @Override
    public void onPrePageForDragging(TwoPoint clickP) {
        boolean result = false;
        Page targetPage = mCoreContext.getFrontPage();
        IStreamParser parser = mCoreContext.mParser;
        int startChap = targetPage.mReadPosition.getChapIndex(true);
        int preChap = parser.getPreChapIndex(startChap);
        if (targetPage.canBack(mCoreContext)) {
            swapPage(true);
            result = targetPage.drawBack(mCoreContext, true);
            if (!result)
                swapPage(false);
        } else {
            if (preChap > -1) {
                if (!tryLoadChap(preChap)) {
                    return;
                }
                result = gotoChap(targetPage, preChap, false);
            } else
                showMsgFirstPage();
        }
        if (result) {
            Message msg = new Message();
            msg.what = 304;
            msg.obj = clickP;
            sendMessage(msg);
        }
    }

    /**
     * Steps one page forward, drawing inside the loaded content when possible, else opening the
     * next chapter at its start.
     */
    @Override
    public void onNextPage(int x, int y) {
        boolean result = false;
        Page targetPage = mCoreContext.getFrontPage();
        IStreamParser parser = mCoreContext.mParser;
        // The end position's chapter is used because the next page starts after the current page's
        // end.
        int endChap = targetPage.mReadPosition.getChapIndex(false);
        int nextChap = parser.getNextChapIndex(endChap);
        if (targetPage.canForward(mCoreContext)) {
            swapPage(true);
            result = targetPage.drawForward(mCoreContext, true);
            if (!result)
                swapPage(false);
        } else {
            // Only a positive index counts as a next chapter here; 0 or less shows the last-page
            // tip.
            if (nextChap > 0) {
                if (!tryLoadChap(nextChap)) {
                    return;
                }
                result = gotoChap(targetPage, nextChap, true);
            } else
                showMsgLastPage();
        }
        // Forward success posts 302 with the tap coordinates.
        if (result) {
            Message msg = new Message();
            msg.what = 302;
            msg.arg1 = x;
            msg.arg2 = y;
            sendMessage(msg);
        }
    }

    /**
     * Forward version of the drag handler; success posts 304 with the drag points.
     */
    @Override
    public void onNextPageForDragging(TwoPoint clickP) {
        boolean result = false;
        Page targetPage = mCoreContext.getFrontPage();
        IStreamParser parser = mCoreContext.mParser;
        int endChap = targetPage.mReadPosition.getChapIndex(false);
        int nextChap = parser.getNextChapIndex(endChap);
        if (targetPage.canForward(mCoreContext)) {
            swapPage(true);
            result = targetPage.drawForward(mCoreContext, true);
            if (!result)
                swapPage(false);
        } else {
            if (nextChap > 0) {
                if (!tryLoadChap(nextChap)) {
                    return;
                }
                result = gotoChap(targetPage, nextChap, true);
            } else
                showMsgLastPage();
        }
        if (result) {
            Message msg = new Message();
            msg.what = 304;
            msg.obj = clickP;
            sendMessage(msg);
        }
    }

    /**
     * With paintOnly false only a 301 message is posted. Otherwise the front page is redrawn at
     * its current start, or, if that chapter must be loaded first, the work is handed to
     * loadChapThread with a 350 message.
     */
    @Override
    public void onRefreshPage(boolean paintOnly) {
        if (!paintOnly) {
            sendEmptyMessage(301);
        } else {
            Page targetPage = mCoreContext.getFrontPage();
            IStreamParser parser = mCoreContext.mParser;
            int startChap = targetPage.mReadPosition.getChapIndex(true);
            if (parser.needLoadChap(startChap)) {
                Message msg = new Message();
                msg.what = 350;
                loadChapThread(startChap, msg);
            } else {
                LOG.E("LOG", "onRefreshPage");
                // Redraws in place with the same copy-then-restore guard as paging, posting 301
                // only when the draw succeeds.
                swapPage(true);
                boolean r = targetPage.draw(mCoreContext);
                if (!r)
                    swapPage(false);

                if (r)
                    sendEmptyMessage(301);
            }
        }
    }

    /**
     * Works on the front page and returns 1 on success or -1 on failure. A failed chapter load also
     * leaves -1, and the first-page tip is shown when there is no previous chapter.
     */
    @Override
    public int onPrePageForScroll() {
        int result = -1;
        Page targetPage = mCoreContext.getFrontPage();
        IStreamParser parser = mCoreContext.mParser;
        int startChap = targetPage.mReadPosition.getChapIndex(true);
        int preChap = parser.getPreChapIndex(startChap);
        if (targetPage.canBack(mCoreContext)) {
            swapPage(true);
            boolean r = targetPage.drawBack(mCoreContext, true);
            if (!r)
                swapPage(false);

            if (r)
                result = 1;
            else
                result = -1;
        } else {
            if (preChap > -1) {
                if (tryLoadChap(preChap)) {
                    if (gotoChap(targetPage, preChap, false))
                        result = 1;
                    else
                        result = -1;
                }
            } else {
                result = -1;
                showMsgFirstPage();
            }
        }
        return result;
    }

    /**
     * Forward counterpart on the front page with the same 1 or -1 result; the last-page tip is
     * shown when there is no next chapter.
     */
    @Override
    public int onNextPageForScroll() {
        int result;
        Page targetPage = mCoreContext.getFrontPage();
        IStreamParser parser = mCoreContext.mParser;
        int endChap = targetPage.mReadPosition.getChapIndex(false);
        int nextChap = parser.getNextChapIndex(endChap);
        if (targetPage.canForward(mCoreContext)) {
            swapPage(true);
            boolean r = targetPage.drawForward(mCoreContext, true);
            if (!r)
                swapPage(false);
            if (r)
                result = 1;
            else
                result = -1;
        } else {
            if (nextChap > 0) {
                if (!tryLoadChap(nextChap))
                    result = -1;
                else {
                    if (gotoChap(targetPage, nextChap, true))
                        result = 1;
                    else
                        result = -1;
                }
            } else {
                result = -1;
                showMsgLastPage();
            }

        }
        return result;
    }

    /**
     * Posts again the message stored when a chapter load was started, so the action that waited
     * for the load completes.
     */
    @Override
    public void onLoadingChapFinish() {

        sendMessage(mLastLoadChapMessage);
    }

    /**
     * Scroll-mode forward step into the given page, with no page copying. Returns 1 on success, -1
     * on failure and -2 when there is no next chapter; no tip is shown.
     */
    @Override
    public int onNextPageForScroll(Page targetPage) {
        int result = -1;
        AbsPainter painter = mCoreContext.mPainter;
        IStreamParser parser = mCoreContext.mParser;
        LinePaintBlockManager lineMgr = painter.mLinePaintBlockManager;
        int endChap = targetPage.mReadPosition.getChapIndex(false);
        int nextChap = parser.getNextChapIndex(endChap);
        // The page's cache stamp must equal the line manager's current one; a mismatch means its
        // lines were laid out for another state of the manager.
        if (targetPage.mLineMgrCacheSingle == lineMgr.mSingle) {//缓存有效
            if (targetPage.canForward(mCoreContext)) {
                if (targetPage.drawForward(mCoreContext, true))
                    result = 1;
                else
                    result = -1;
            } else {
                if (nextChap > 0) {
                    if (!tryLoadChap(nextChap))
                        result = -1;
                    else {
                        if (gotoChapForScroll(targetPage, nextChap, true))
                            result = 1;
                        else
                            result = -1;
                    }
                } else
                    result = -2;
            }
        } else {//缓存失效
            // With a stale cache the old end becomes the new start and the page is re-rendered
            // from there before the forward draw, so the step continues from where the reader
            // stopped.
            Positon endPositon = targetPage.mReadPosition.getPosition(false);
            if (mCoreContext.canForwardRead(endPositon)) {
                targetPage.mReadPosition.setPosition(true, endPositon);
                if (renderPage(targetPage)) {
                    if (targetPage.drawForward(mCoreContext, true))
                        result = 1;
                    else
                        result = -1;
                } else
                    result = -1;
            } else {//加载下一章
                if (nextChap > 0) {
                    // Before moving to the next chapter the painter's laid-out lines are cleared,
                    // so lines of the old chapter are not reused.
                    mCoreContext.mPainter.mLinePaintBlockManager.clearLines(painter, true, false, -1);
                    if (!tryLoadChap(nextChap))
                        result = -1;
                    else {
                        // Example: end chapter 2 whose parser reports 3 as next. After loading,
                        // the page is set to chapter 3, block 0, offset 0 and drawn forward.
                        if (gotoChapForScroll(targetPage, nextChap, true))
                            result = 1;
                        else
                            result = -1;
                    }
                } else
                    result = -2;
            }


        }
        return result;
    }


    /**
     * Scroll-mode backward step. Returns 1, -1, or -2 when there is no previous chapter; a failed
     * chapter load leaves -1.
     */
    @Override
    public int onPrePageForScroll(Page targetPage) {
        int result = -1;
        AbsPainter painter = mCoreContext.mPainter;
        IStreamParser parser = mCoreContext.mParser;
        LinePaintBlockManager lineMgr = painter.mLinePaintBlockManager;
        int startChap = targetPage.mReadPosition.getChapIndex(true);
        int preChap = parser.getPreChapIndex(startChap);
        // Short-circuit order matters: renderPage runs only when the stamps differ, and a failed
        // re-render skips the whole step with -1.
        if (targetPage.mLineMgrCacheSingle == lineMgr.mSingle//缓存有效
                || renderPage(targetPage)) {//缓存无效，但重新渲染成功
            if (targetPage.canBack(mCoreContext)) {
                if (targetPage.drawBack(mCoreContext, true))
                    result = 1;
                else
                    result = -1;
            } else {
                if (preChap > -1) {
                    if (tryLoadChap(preChap)) {
                        if (gotoChapForScroll(targetPage, preChap, false))
                            result = 1;
                        else
                            result = -1;
                    }
                } else {
                    result = -2;
                }
            }
        }
        return result;
    }


    /**
     * With true the back page is brought in line with the front via toPage before the front is
     * redrawn; with false the direction is reversed, which callers use to undo a failed draw.
     */
    protected void swapPage(boolean target) {
        Page front = mCoreContext.getFrontPage();
        Page back = mCoreContext.getBackPage();
        if (target)
            back.toPage(front);
        else//清场
            front.toPage(back);

    }

    /**
     * 到达最后一页的提示
     */
    protected void showMsgLastPage() {
        sendEmptyMessage(510);
    }

    /**
     * 到达第一页的提示
     */
    protected void showMsgFirstPage() {
        sendEmptyMessage(511);
    }

    /**
     * 尝试加载一个章节
     */
    protected boolean tryLoadChap(int chapIndex) {
        // Loads only when the parser says the chapter is missing, so calling this for a chapter
        // already loaded costs nothing and returns true.
        if (mCoreContext.mParser.needLoadChap(chapIndex)) {
            try {
                mCoreContext.mParser.loadChapFromCache(chapIndex);
            } catch (Exception e) {

                e.printStackTrace();
                // A load exception is printed and turned into false so paging callers can just
                // stop.
                return false;
            }

        }
        return true;
    }

    /**
     * 跳转到一个章节
     */
    protected boolean gotoChap(Page page, int toChap, boolean forward) {
        boolean result = false;
        IStreamParser parser = mCoreContext.mParser;
        if (forward) {
            ReaderPosition position = page.mReadPosition;
            swapPage(true);
            // Start and end both point to block 0, offset 0, so drawForward lays out the first
            // page from the chapter start.
            position.setChapIndex(true, toChap);
            position.setChapIndex(false, toChap);
            position.setStreamBlockIndex(true, 0);
            position.setStreamBlockIndex(false, 0);
            position.setOffset(true, 0);
            position.setOffset(false, 0);
            result = page.drawForward(mCoreContext, true);
            if (!result)
                swapPage(false);

        } else {
            ReaderPosition position = page.mReadPosition;
            swapPage(true);
            List<AbsStreamBlock> blockList = parser.getStreamBlocks(toChap);
            // A null block list means the parser has no blocks for this chapter yet, so the copy
            // is undone and false returned.
            if (blockList == null) {//还未加载好章节
                swapPage(false);
                result = false;
            } else {
                int blockNum = blockList.size();
                position.setChapIndex(true, toChap);
                position.setChapIndex(false, toChap);
                // Example: a chapter of 4 stream blocks puts both positions at block 3, offset
                // equal to that block's length, so drawBack fills the page backwards from the
                // chapter end.
                position.setStreamBlockIndex(true, blockNum > 0 ? blockNum - 1 : 0);
                position.setStreamBlockIndex(false, blockNum > 0 ? blockNum - 1 : 0);
                position.setOffset(true, blockList.get(position.getStreamBlockIndex(true)).getLength());
                position.setOffset(false, blockList.get(position.getStreamBlockIndex(true)).getLength());
                result = page.drawBack(mCoreContext, true);
                if (!result)
                    swapPage(false);
            }
        }
        return result;
    }

    /**
     * 跳转到一个章节
     */
    protected boolean gotoChapForScroll(Page page, int toChap, boolean forward) {
        boolean result = false;
        IStreamParser parser = mCoreContext.mParser;
        if (forward) {
            ReaderPosition position = page.mReadPosition;
            position.setChapIndex(true, toChap);
            position.setChapIndex(false, toChap);
            position.setStreamBlockIndex(true, 0);
            position.setStreamBlockIndex(false, 0);
            position.setOffset(true, 0);
            position.setOffset(false, 0);
            result = page.drawForward(mCoreContext, true);

        } else {
            ReaderPosition position = page.mReadPosition;
            List<AbsStreamBlock> blockList = parser.getStreamBlocks(toChap);
            if (blockList == null) {
                result = false;
            } else {
                int blockNum = blockList.size();
                position.setChapIndex(true, toChap);
                position.setChapIndex(false, toChap);
                position.setStreamBlockIndex(true, blockNum > 0 ? blockNum - 1 : 0);
                position.setStreamBlockIndex(false, blockNum > 0 ? blockNum - 1 : 0);
                position.setOffset(true, blockList.get(position.getStreamBlockIndex(true)).getLength());
                position.setOffset(false, blockList.get(position.getStreamBlockIndex(true)).getLength());
                result = page.drawBack(mCoreContext, true);
            }
        }
        return result;
    }

    /**
     * Full re-layout from the page's start position after a cache mismatch; it loads that chapter
     * first and returns false when the load fails.
     */
    protected boolean renderPage(Page targetPage) {
        {
            LOG.E("LOG", "发生了一次 缓冲区 失效");
            Positon goPositon = targetPage.mReadPosition.getPosition(true);
            int gotoChap = goPositon.mChapIndex;
            boolean result = false;
            if (!tryLoadChap(gotoChap)) {
                result = false;
            } else {
                result = targetPage.draw(mCoreContext);
            }
            return result;
        }
    }
}
