package com.torbedor.iReader.read.Book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.AbsPainter;
import com.torbedor.iReader.read.Core.Block.AbsPaintBlock;
import com.torbedor.iReader.read.Core.Block.LinePaintBlock;
import com.torbedor.iReader.read.Core.Class.TwoPoint;
import com.torbedor.iReader.read.HighLine.HighLighter;
import com.torbedor.iReader.read.PageTurn.DefaultPageTurn;
import com.torbedor.iReader.read.PageTurn.IPageTurn;
import com.torbedor.iReader.read.PageTurn.PageTurnerFactory_Internal;
import com.torbedor.iReader.read.Search.AbsSearcher;
import com.torbedor.iReader.read.Search.ISearch;
import com.torbedor.iReader.read.Core.CoreContext;
import com.torbedor.iReader.read.Core.Page;
import com.torbedor.iReader.read.Painter.Painter_One;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The older Java reader: a text book from its factory, opened on a page view, paged to the end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookTxtTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    final List<Integer> messages = new ArrayList<>();
    Painter_One painter;

    /** Opens path as the view would: a painter of the reading settings, the view ready. */
    AbsBook open(String path) throws Exception {
        AbsBook book = AbsBook.createBookByPath(path);
        painter = new Painter_One();
        painter.setRenderConfig(ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
        painter.prepareBitmap(480, 800);
        book.mCoreContext.mPainter = painter;
        book.mCoreContext.mViewReady = true;
        book.open(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        book.mThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        return book;
    }

    /** Draws the front page as the view does (laid out again when its lines are stale); its first line. */
    String show(AbsBook book) {
        CoreContext ctx = book.mCoreContext;
        if (ctx.getFrontPage().isLineCacheExpire(ctx)) {
            ctx.getFrontPage().draw(ctx);
        }
        ctx.drawPageToCanvas(ctx.getFrontPage(), new Canvas(painter.getFrontBitmap()), true);
        return ctx.getFrontPage().getStartSummary(ctx, 12);
    }

    /** The lines the front page shows, joined. */
    String pageText(AbsBook book) {
        Page page = book.mCoreContext.getFrontPage();
        StringBuilder sb = new StringBuilder();
        for (int i = page.mStartLineIndex; i <= page.mEndLineIndex; i++) {
            sb.append(painter.mLinePaintBlockManager.mLines.get(i).getLineText());
        }
        return sb.toString();
    }

    File write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    File twoChapters() throws Exception {
        StringBuilder text = new StringBuilder("第一章 开端\n");
        for (int i = 0; i < 80; i++) {
            text.append("甲乙丙丁戊己庚辛").append(i).append('\n');
        }
        return write("old.txt", text.append("第二章 继续\n壬癸\n").toString());
    }

    @Test
    public void opensTextBookAndPagesToTheEnd() throws Exception {
        StartExample.startApp();
        AbsBook book = open(twoChapters().getPath());
        assertTrue(book instanceof Book_TXT);
        assertEquals(List.of(400, 401), messages);
        assertEquals("UTF-8", book.getCharset());
        assertEquals(2, book.getChapterList().size());
        assertEquals("第二章 继续", book.getChapterList().get(1).mName);
        String first = show(book);
        assertTrue(first, first.startsWith("第一章 开端"));

        Page page = book.mCoreContext.getFrontPage();
        book.onNextPage(0, 0);
        String second = show(book);
        assertTrue(second, second.startsWith("甲乙丙丁戊己庚辛"));
        assertNotEquals("甲乙丙丁戊己庚辛0", second.substring(0, 9));
        for (int i = 0; i < 20 && page.mReadPosition.getChapIndex(true) == 0; i++) {
            book.onNextPage(0, 0);
            show(book);
        }
        assertEquals(1, page.mReadPosition.getChapIndex(true));
        assertTrue(show(book).startsWith("第二章 继续"));
        shadowOf(Looper.getMainLooper()).idle();
        messages.clear();
        book.onNextPage(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(510), messages);
    }

    @Test
    public void pagesHoldEveryCharacterOnceAndLongLinesWrap() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            text.append("Line ").append(i).append(" holds words enough to run past the width of one page line.\n");
        }
        AbsBook book = open(write("wrap.txt", text.toString()).getPath());
        StringBuilder shown = new StringBuilder(show(book).isEmpty() ? "" : pageText(book));
        for (int i = 0; i < 40 && messages.indexOf(510) < 0; i++) {
            book.onNextPage(0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            if (messages.indexOf(510) < 0) {
                show(book);
                shown.append(pageText(book));
            }
        }
        assertEquals(text.toString().replace("\n", ""), shown.toString());
        for (LinePaintBlock line : painter.mLinePaintBlockManager.mLines) {
            assertTrue(line.getLineWidth() <= painter.getCanPaintWidth());
        }
    }

    @Test
    public void bookmarksAreKeptPerPagePosition() throws Exception {
        AbsBook book = open(twoChapters().getPath());
        show(book);
        assertTrue(book.addBookMark(null, 0, 0));
        assertTrue(book.bookMarkIsExsit(null, 0, 0));
        assertTrue(book.getBookMarkList().get(0).mSummary.startsWith("第一章 开端"));
        book.onNextPage(0, 0);
        show(book);
        assertFalse(book.bookMarkIsExsit(null, 0, 0));
        BookMark mark = book.getBookMarkList().get(0);
        assertTrue(book.delBookMark(mark));
        assertFalse(book.delBookMark(mark));
        assertTrue(book.getBookMarkList().isEmpty());
    }

    @Test
    public void reopensWhereSavedAndAtOldByteOffsets() throws Exception {
        File f = twoChapters();
        AbsBook book = open(f.getPath());
        show(book);
        book.onNextPage(0, 0);
        String left = show(book);
        book.save(0, 0);
        book.close();
        assertEquals(left, show(open(f.getPath())));

        BookItem item = DBAdapter.getInstance().queryBook(f.getPath());
        String text = Files.readString(f.toPath());
        item.mReadPosition = "/TXT_byte_" + text.substring(0, text.indexOf("第二章")).getBytes(StandardCharsets.UTF_8).length;
        DBAdapter.getInstance().updateBook(item);
        assertTrue(show(open(f.getPath())).startsWith("第二章 继续"));
    }

    @Test
    public void onlyExistingFilesOfKnownTypesOpen() throws Exception {
        assertNull(AbsBook.createBookByPath(tmp.getRoot() + "/missing.txt"));
        assertNull(AbsBook.createBookByPath(write("empty.txt", "").getPath()));
        assertNull(AbsBook.createBookByPath(write("notes.doc", "text").getPath()));
    }

    @Test
    public void selectionsGiveTheirTextAndPositions() throws Exception {
        AbsBook book = open(twoChapters().getPath());
        show(book);
        CoreContext ctx = book.mCoreContext;
        Page page = ctx.getFrontPage();
        SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
        HighLighter lighter = new HighLighter(ctx, new DefaultPageTurn(ctx, holder, painter.getFrontBitmap(),
                painter.getBackBitmap()), 480, 800);
        int left = (int) page.mRenderArea.left, top = (int) page.mRenderArea.top;
        List<LinePaintBlock> lines = painter.mLinePaintBlockManager.mLines;
        AbsPaintBlock second = lines.get(page.mStartLineIndex + 1).getPaintBlockFirest();

        assertTrue(lighter.highLightLine(page, new Point(left + 5, top + (int) page.mLineY[1] - 1)));
        assertEquals("甲乙丙丁戊己庚辛0", lighter.getCurHighLightString());
        assertEquals(second.getPaintOffset(false, ctx.mReader), lighter.getCurHighLinePos().getOffset(true));

        float w = AbsPainter.mTextPaint.measureText("甲");
        TwoPoint drag = new TwoPoint();
        drag.mPoint1 = new Point(left + (int) (second.mLeft + 2 * w) + 1, top + (int) page.mLineY[1] - 1);
        drag.mPoint2 = new Point(left + (int) (second.mLeft + 3 * w) - 1, top + (int) page.mLineY[2] + 1);
        assertTrue(lighter.highLightRect(page, drag));
        assertEquals("丙丁戊己庚辛0甲乙丙丁戊己庚辛1甲乙丙", lighter.getCurHighLightString());
    }

    @Test
    public void searchFindsEveryHitFromThePageOn() throws Exception {
        AbsBook book = open(twoChapters().getPath());
        show(book);
        List<String> hits = new ArrayList<>();
        AbsSearcher searcher = new AbsSearcher(book.mCoreContext, book.mCoreContext.getFrontPage().mReadPosition.getPosition(true));
        searcher.setSearchListener(new ISearch.OnSearchListener() {
            @Override
            public void onFind(int chap, int block, int offset, String result) {
                hits.add(chap + ":" + result);
            }

            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchEnd() {
                hits.add("end");
            }
        });
        searcher.search("壬癸", true);
        searcher.join();
        assertEquals(2, hits.size());
        assertTrue(hits.get(0), hits.get(0).startsWith("1:") && hits.get(0).contains("壬癸"));
    }

    @Test
    public void aTurnShowsTheNewPage() throws Exception {
        AbsBook book = open(twoChapters().getPath());
        show(book);
        CoreContext ctx = book.mCoreContext;
        SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
        android.graphics.Bitmap shown = painter.getFrontBitmap(), next = painter.getBackBitmap();
        IPageTurn turner = new PageTurnerFactory_Internal().createPageTurner(ctx, holder, shown, next, null, false, 0);
        int[] drawn = new int[1];
        turner.setOnPageTurnListener(() -> drawn[0]++);
        next.eraseColor(0);
        book.onNextPage(0, 0);
        turner.startPageTurning(RuntimeEnvironment.getApplication(), 0, 0, true);
        assertEquals(1, drawn[0]);
        assertTrue(pageText(book).startsWith("甲乙丙丁戊己庚辛"));
        assertFalse(next.sameAs(android.graphics.Bitmap.createBitmap(next.getWidth(), next.getHeight(), next.getConfig())));
    }
}
