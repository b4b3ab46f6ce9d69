// Stand-in for the native layout core (a renderer that cannot load in the JVM). A book file's
// property record only says which file it is; a missing file gives null. An open book is kept as
// plain-text chapters (one catalog item each) cut into pages of as many characters as fit the
// surface at the configured font size, line space, margins and padding; positions are
// "chapter:offset:after" (core.createPosition). Page changes go to the event callback and the
// main view redraws; auto scroll turns a page per interval set by the scroll speed.
package com.torbedor.iReader.JNI.runtime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LayoutCore extends EngineBaseCore {

    /** Error code of a chapter file that cannot be read. */
    public static final int ERROR_READ = 205;

    public final JNIHandler handler;
    private JNIEventCallback eventCallback;
    private MainView mainView;
    private final List<String> names = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private final List<String> catalog = new ArrayList<>();
    private final List<Integer> catalogVersions = new ArrayList<>();
    private int chapIndex;
    private int offset;
    /** The character a goto asked for: a re-layout keeps its page while it is on the page shown. */
    private int keptChar;
    private int pageChars = 500;
    private int surfaceWidth;
    private int surfaceHeight;
    private int fontSize = 16;
    private float lineSpace = 0.75f;
    private final int[] margin = new int[4];
    private final int[] padding = new int[4];
    public int fontColor = 0xFF000000;
    public int bgColor = 0xFFFFFFFF;
    private int scrollSpeed = 50;
    private final Handler scrollHandler = new Handler(Looper.getMainLooper());
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (mIsAutoScrolling && onNextPage(0, 0)) {
                scrollHandler.postDelayed(this, scrollInterval());
            } else {
                mIsAutoScrolling = false;
            }
        }
    };
    public boolean mIsAutoScrolling;
    private boolean closed;
    private ZLError lastError;
    private Book_Property bookInfo;

    public static Book_Property getFileBookProperty(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Book_Property property = new Book_Property();
        property.filePath = path;
        return property;
    }

    public LayoutCore(JNIHandler handler) {
        this.handler = handler;
    }

    public void setEventCallback(JNIEventCallback callback) {
        eventCallback = callback;
    }

    public MainView createMainView(Context context) {
        mainView = new MainView(context, this);
        return mainView;
    }

    public void onSurfaceChange(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        relayout();
    }

    /** Characters per line times lines per page in the area left inside margins and padding. */
    private void relayout() {
        if (surfaceWidth <= 0 || surfaceHeight <= 0) {
            return;
        }
        int w = surfaceWidth - margin[0] - margin[2] - padding[0] - padding[2];
        int h = surfaceHeight - margin[1] - margin[3] - padding[1] - padding[3] - infobarTop - infobarBottom;
        int across = vertical ? h : w;
        int down = vertical ? w : h;
        int keep = keptChar >= offset && keptChar < offset + pageChars ? keptChar : offset;
        pageChars = Math.max(1, Math.max(1, across / fontSize) * Math.max(1, (int) (down / getLineHeight())));
        offset = keep / pageChars * pageChars;
        onRefreshPage(true);
    }

    public float getLineHeight() {
        return fontSize * (1 + lineSpace);
    }

    /** The text of the html's body that fits in a block height px high across the page, or null when none does. */
    public String extractHtmlContentAbove(com.torbedor.iReader.JNI.ui.JNIHtmlItem html, float height) {
        if (html == null || html.htmlData == null) {
            return null;
        }
        String text = new String(html.htmlData, StandardCharsets.UTF_8).replaceAll("(?s)<head>.*?</head>", "")
                .replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
        int across = surfaceWidth - margin[0] - margin[2] - padding[0] - padding[2];
        int n = Math.min(text.length(), Math.max(1, across / fontSize) * (int) (height / getLineHeight()));
        return n <= 0 ? null : text.substring(0, n);
    }

    public int getFontSize() {
        return fontSize;
    }

    /** Left and top of the text area. */
    public int getTextLeft() {
        return margin[0] + padding[0];
    }

    public int getTextTop() {
        return margin[1] + padding[1];
    }

    public void setConfigFontSize(int size) {
        if (size > 0) {
            fontSize = size;
            relayout();
        }
    }

    public void setConfigLineSpacePer(float space) {
        lineSpace = Math.max(0f, space);
        relayout();
    }

    public void setConfigMargin(int left, int top, int right, int bottom) {
        margin[0] = left;
        margin[1] = top;
        margin[2] = right;
        margin[3] = bottom;
        relayout();
    }

    public void setConfigPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        relayout();
    }

    /** Background colour of the page (a background picture is not drawn by this stand-in). */
    public void setConfigBg(int color, String imagePath, boolean useImage) {
        bgColor = color;
        onRefreshPage(true);
    }

    public void setConfigFontColor(int color) {
        fontColor = color;
        onRefreshPage(true);
    }

    /** Adds a chapter file (plain text, named by its first non-empty line); false and the error when unreadable. */
    public boolean appendChap(String path, int type, ZLError error) {
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            String name = "";
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    name = line.trim();
                    break;
                }
            }
            names.add(name);
            texts.add(text);
            closed = false;
            return true;
        } catch (Exception e) {
            lastError = new ZLError(ERROR_READ, String.valueOf(e.getMessage()));
            if (error != null) {
                error.code = lastError.code;
                error.msg = lastError.msg;
            }
            return false;
        }
    }

    /** A chapter fetch ended: the current page is shown again when it was added. */
    public void notifyDownLoadChapFinish(boolean added) {
        if (added) {
            onRefreshPage(true);
        }
    }

    @Override
    public boolean isBookOpened() {
        return !closed && !texts.isEmpty();
    }

    /** The property record of the book put into this core, null before one is. */
    public Book_Property getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(String path, String title, int bookId, int type) {
        bookInfo = new Book_Property();
        bookInfo.filePath = path;
        bookInfo.mTitle = title;
        bookInfo.mBookID = bookId;
        bookInfo.mBookType = type;
    }

    public void close() {
        closed = true;
        onStopAutoScroll();
    }

    public void cancelOpen() {
        close();
    }

    public ZLError getOpenError() {
        return isBookOpened() ? null : lastError;
    }

    public ZLError getLastError() {
        return lastError;
    }

    public int getChapIndexCur() {
        return chapIndex;
    }

    public int getPageIndexCur() {
        return offset / pageChars;
    }

    public int getChapSubPageIndexCur() {
        return getPageIndexCur();
    }

    private int pageCount(int chapter) {
        return Math.max(1, (texts.get(chapter).length() + pageChars - 1) / pageChars);
    }

    public String getPosition() {
        return isBookOpened() ? core.createPosition(chapIndex, offset, false) : "";
    }

    /** Share of the book read up to the end of the current page, 0..1. */
    public float getPositionPercent() {
        if (!isBookOpened()) {
            return 0f;
        }
        return (chapIndex + getPageMaxPercentInChapter()) / texts.size();
    }

    public float getPageMinPercentInChapter() {
        return isBookOpened() ? (float) getPageIndexCur() / pageCount(chapIndex) : 0f;
    }

    public float getPageMaxPercentInChapter() {
        return isBookOpened() ? (float) (getPageIndexCur() + 1) / pageCount(chapIndex) : 0f;
    }

    public boolean isChapTailPageCur() {
        return isBookOpened() && getPageIndexCur() == pageCount(chapIndex) - 1;
    }

    public boolean hasNextChap() {
        return chapIndex + 1 < texts.size();
    }

    public boolean hasPrevPage() {
        return isBookOpened() && (chapIndex > 0 || offset > 0);
    }

    @Override
    public String getChapterNameCur() {
        return isBookOpened() ? names.get(chapIndex) : "";
    }

    @Override
    public String getChapterNameByPosition(String position) {
        int chapter = core.getPositionChapIndex(position);
        return chapter >= 0 && chapter < names.size() ? names.get(chapter) : "";
    }

    public int getChapterWordCount(int chapter) {
        return chapter >= 0 && chapter < texts.size() ? texts.get(chapter).length() : 0;
    }

    /** The text of the current page ("" when no book is open). */
    public String getPageContent() {
        if (!isBookOpened()) {
            return "";
        }
        String text = texts.get(chapIndex);
        return text.substring(Math.min(offset, text.length()), Math.min(offset + pageChars, text.length()));
    }

    public boolean onNextPage(int x, int y) {
        if (!isBookOpened()) {
            return false;
        }
        if (offset + pageChars < texts.get(chapIndex).length()) {
            offset += pageChars;
        } else if (hasNextChap()) {
            chapIndex++;
            offset = 0;
        } else {
            return false;
        }
        onRefreshPage(true);
        return true;
    }

    public boolean onPrevPage(int x, int y) {
        if (!hasPrevPage()) {
            return false;
        }
        if (offset > 0) {
            offset -= pageChars;
        } else {
            chapIndex--;
            offset = (pageCount(chapIndex) - 1) * pageChars;
        }
        onRefreshPage(true);
        return true;
    }

    public void onGotoChap(int chapter) {
        if (chapter >= 0 && chapter < texts.size()) {
            chapIndex = chapter;
            offset = 0;
            onRefreshPage(true);
        }
    }

    /** Goes to the page holding the position; an unreadable or unknown position changes nothing. */
    public void onGotoPosition(String position) {
        int[] p = core.parsePosition(position);
        if (p != null && p[0] >= 0 && p[0] < texts.size()) {
            chapIndex = p[0];
            keptChar = Math.min(Math.max(p[1], 0), texts.get(chapIndex).length());
            offset = keptChar / pageChars * pageChars;
            onRefreshPage(true);
        }
    }

    /** Tells the event callback which page shows and redraws the main view. */
    public void onRefreshPage(boolean redraw) {
        if (!isBookOpened()) {
            return;
        }
        if (eventCallback != null) {
            eventCallback.onPageEventChange(JNIEventCallback.EventType.EventTypeShow.value, chapIndex, chapIndex,
                    getPageIndexCur(), pageCount(chapIndex));
        }
        if (redraw && mainView != null) {
            mainView.postInvalidate();
        }
    }

    /** A tap in the left third turns back, in the right third forward; the middle is not handled. */
    public boolean onSingleTap(int x, int y) {
        int width = mainView == null ? 0 : mainView.getWidth();
        if (width <= 0 || (x > width / 3 && x < width * 2 / 3)) {
            return false;
        }
        return x <= width / 3 ? onPrevPage(x, y) : onNextPage(x, y);
    }

    /** A horizontal fling turns the page: leftwards forward, rightwards back. */
    public boolean onFliping(int x1, int y1, int x2, int y2, float velocityX, float velocityY) {
        if (Math.abs(x2 - x1) <= Math.abs(y2 - y1)) {
            return false;
        }
        return x2 < x1 ? onNextPage(x2, y2) : onPrevPage(x2, y2);
    }

    public void clearCatalogList() {
        catalog.clear();
        catalogVersions.clear();
    }

    public void addCatalogStart(int id, String name) {
        clearCatalogList();
    }

    public void addCatalogItem(String name, int wordCount, int chapIndex, int editVersion, boolean deleted) {
        if (!deleted) {
            catalog.add(name);
            catalogVersions.add(editVersion);
        }
    }

    private final java.util.Map<Integer, String[]> catalogFiles = new java.util.HashMap<>();

    /** The files a serialized chapter is made of (plain text keeps only the list). */
    public void addCatalogData(int chapIndex, int level, String[] files, int[] words, int[] sizes) {
        catalogFiles.put(chapIndex, files);
    }

    public void addCatalogOver() {
        if (mainView != null) {
            mainView.postInvalidate();
        }
    }

    public int getChapterCount() {
        return texts.size();
    }

    /** The whole text of an added chapter, or null when it is not there. */
    public String getChapterContent(int chapter) {
        return chapter >= 0 && chapter < texts.size() ? texts.get(chapter) : null;
    }

    public int getCatalogCount() {
        return catalog.isEmpty() ? names.size() : catalog.size();
    }

    /** The catalog entry at the index (a top-level chapter), or null outside the catalog. */
    public ChapterItem getCatalogItemByPositon(int index) {
        List<String> list = catalog.isEmpty() ? names : catalog;
        return index >= 0 && index < list.size() ? new ChapterItem(index, 1, list.get(index)) : null;
    }

    public boolean hasPrevChap() {
        return isBookOpened() && chapIndex > 0;
    }

    public void onNextChap() {
        onGotoChap(chapIndex + 1);
    }

    public void onPrevChap() {
        onGotoChap(chapIndex - 1);
    }

    /** Pages of all chapters at the current layout. */
    public int getBookPageCount() {
        int count = 0;
        for (int i = 0; i < texts.size(); i++) {
            count += pageCount(i);
        }
        return count;
    }

    /** Pages are cut when a chapter is added, so paging is done once a book is open. */
    public boolean isDividePageFinished() {
        return isBookOpened();
    }

    /** Chapter and page of a page index counted over the whole book, or null past its end. */
    private int[] pageAt(int page) {
        for (int i = 0; i < texts.size() && page >= 0; i++) {
            if (page < pageCount(i)) {
                return new int[]{i, page};
            }
            page -= pageCount(i);
        }
        return null;
    }

    public void onGotoPage(int page) {
        int[] at = pageAt(page);
        if (at != null) {
            chapIndex = at[0];
            offset = at[1] * pageChars;
            onRefreshPage(true);
        }
    }

    public void onGotoPercent(float percent) {
        onGotoPage(Math.min(getBookPageCount() - 1, (int) (percent * getBookPageCount())));
    }

    public String getChapterNameByPageIndex(int page) {
        int[] at = pageAt(page);
        return at == null ? "" : names.get(at[0]);
    }

    public String getChapterNameByPercent(float percent) {
        return getChapterNameByPageIndex(Math.min(getBookPageCount() - 1, (int) (percent * getBookPageCount())));
    }

    public String getPageMinPosition() {
        return getPosition();
    }

    public String getPageMaxPosition() {
        if (!isBookOpened()) {
            return "";
        }
        return core.createPosition(chapIndex, Math.min(offset + pageChars, texts.get(chapIndex).length()) - 1, true);
    }

    public int getPageMinChapterIndex() {
        return chapIndex;
    }

    public int getPageMaxChapterIndex() {
        return chapIndex;
    }

    public boolean isPositionInCurPage(String position) {
        int[] p = core.parsePosition(position);
        return isBookOpened() && p != null && p[0] == chapIndex && p[1] >= offset && p[1] < offset + pageChars;
    }

    /** Catalog item i is chapter i here. */
    public int getCatalogIndexCur() {
        return chapIndex;
    }

    public int getPositionCatalogIndex(String position) {
        return core.getPositionChapIndex(position);
    }

    public int getChapterCatalogIndex(int chapter) {
        return chapter >= 0 && chapter < texts.size() ? chapter : -1;
    }

    public int getCatalogChapterIndex(int catalogIndex) {
        return getChapterCatalogIndex(catalogIndex);
    }

    /** The pictures of a catalogue entry into out: plain text has none; false for an entry the book lacks. */
    public boolean getCatalogImageInfoList(int catalogIndex, java.util.ArrayList<com.torbedor.iReader.JNI.engine.JNIImageInfo> out) {
        return getCatalogChapterIndex(catalogIndex) >= 0;
    }

    /** A resource of the book (a picture): plain text holds none. */
    public java.io.InputStream createResStream(String path) throws java.io.IOException {
        throw new java.io.FileNotFoundException(path);
    }

    /** Where a picture is drawn on the page shown: null, plain text draws none. */
    public android.graphics.RectF getImageRenderRect(String path) {
        return null;
    }

    public int getCatalogIndexByChapterIndexThreadSafety(int chapter) {
        synchronized (this) {
            return getChapterCatalogIndex(chapter);
        }
    }

    /** A chapter past the ones added so far is missing (its file is not there yet). */
    public boolean isMissingChap(int chapter) {
        return chapter < 0 || chapter >= texts.size();
    }

    /** Interval between auto-scroll page turns: speed 1..100 maps to 10 s .. 1 s. */
    private long scrollInterval() {
        int speed = Math.max(1, Math.min(100, scrollSpeed));
        return 10000L - (speed - 1) * 9000L / 99;
    }

    public void setConfigScrollSpeed(int speed) {
        scrollSpeed = speed;
    }

    /** Settings the renderer reads while drawing; this stand-in keeps them (pages are cut from the ones above). */
    public int effectMode, enableFlag, scrollMode, defFontSize, infobarFontSize, middleRidge, language,
            touchMinMove, turnPageCountLimit, turnPageTime;
    public float lineSpaceInner, sectSpace, sectSpaceInner, activeImageBorder;
    public String fontFamily, fontEnFamily;
    public boolean lowMemory, bgDivide = true, adMode, pageTurnScroll, newHighlighterStyle, flingInTts;
    public android.graphics.RectF ideaRect;
    private int infobarTop, infobarBottom;
    private boolean vertical;

    public void setConfigEffectMode(int mode) { effectMode = mode; }
    public int getcurrentEffectMode() { return effectMode; }
    public void setConfigEnableFlag(int flag) { enableFlag = flag; }
    public void setConfigScrollMode(int mode) { scrollMode = mode; }
    public void setConfigLineSpaceInnerPer(float space) { lineSpaceInner = space; }
    public void setConfigSectSpacePer(float space) { sectSpace = space; }
    public void setConfigSectSpaceInnerPer(float space) { sectSpaceInner = space; }
    public void setConfigFontFamily(String family) { fontFamily = family; }
    public void setConfigFontEnFamily(String family) { fontEnFamily = family; }
    public void setConfigDefFontSize(int size) { defFontSize = size; }
    public void setConfigInfobarFontSize(int size) { infobarFontSize = size; }
    public void setConfigActiveImageBorder(float border) { activeImageBorder = border; }
    public void setConfigMiddleRidge(int width) { middleRidge = width; }
    public void setConfigLowMemory(boolean low) { lowMemory = low; }
    public void setConfigLanguage(int lang) { language = lang; }
    public void setTouchMinMoveDistance(int distance) { touchMinMove = distance; }
    public void setHighlighterTurnPageCountLimit(int count) { turnPageCountLimit = count; }
    public void setHighlighterTurnPageTime(int millis) { turnPageTime = millis; }
    public void setEnableBgDivide(boolean on) { bgDivide = on; }
    public void setEnableAdMode(boolean on) { adMode = on; }
    public void setEnablePageTurnScrollAction(boolean on) { pageTurnScroll = on; }
    public void setUseNewHighLighterStyle(boolean on) { newHighlighterStyle = on; }
    public void setEnableFlingInTTSMode(boolean on) { flingInTts = on; }
    public void setInformationIdeaRectParam(android.graphics.RectF rect) { ideaRect = rect; }

    /** Heights of the top and bottom info bars, taken from the text area. */
    /** The page keeps a bottom info bar. */
    public boolean hasBottomInfobar() {
        return infobarBottom > 0;
    }

    public void setConfigInfobarH(int top, int bottom) {
        infobarTop = top;
        infobarBottom = bottom;
        relayout();
    }

    /** Keywords of a search result marked on the pages until exitSearchHighlight. */
    public String searchHighlight;

    public void enterSearchHighlight(String keywords) {
        searchHighlight = keywords;
        onRefreshPage(true);
    }

    public void exitSearchHighlight() {
        searchHighlight = null;
        onRefreshPage(true);
    }

    /** Vertical text: lines run top to bottom, so the axes of a page swap. */
    public void setConfigIsVerticalLayout(boolean on) {
        vertical = on;
        relayout();
    }

    public void onTryStartAutoScroll() {
        if (isBookOpened() && !mIsAutoScrolling) {
            mIsAutoScrolling = true;
            scrollHandler.postDelayed(scrollStep, scrollInterval());
        }
    }

    public void onStopAutoScroll() {
        mIsAutoScrolling = false;
        scrollHandler.removeCallbacks(scrollStep);
    }

    public void onSuspendAutoScroll() {
        scrollHandler.removeCallbacks(scrollStep);
    }

    public void onResumeAutoScroll() {
        if (mIsAutoScrolling) {
            scrollHandler.removeCallbacks(scrollStep);
            scrollHandler.postDelayed(scrollStep, scrollInterval());
        }
    }

    private JNITokenLoader tokenLoader;
    private JNIAdItemCallback adItemCallback;
    private JNIChapterGraphKeywordCallback keywordCallback;
    private boolean keywordMode;
    private boolean systemFont;
    private boolean serialFullProgress;
    private boolean fullscreenBg;
    private boolean catalogOver;
    private int netMaxChapter = -1;
    private String infoTime = sInformationTime;
    private float infoPower = sInformationPower;
    private String selStart;
    private String selEnd;

    public void setTokenLoader(JNITokenLoader loader) {
        tokenLoader = loader;
    }

    /** Plain-text chapters carry no token, so none of them expires (-1). */
    public long getTokenExpireTime(int chapter) {
        return -1L;
    }

    public void setAdItemCallback(JNIAdItemCallback callback) {
        adItemCallback = callback;
    }

    public void setChapterGraphKeywordCallback(JNIChapterGraphKeywordCallback callback) {
        keywordCallback = callback;
    }

    public void setOpenGraphKeywordMode(boolean open) {
        keywordMode = open;
    }

    /** Marks the open book as typeset (its record's isFineBookNotFromEbk). */
    public void setFineBook(boolean fine) {
        if (bookInfo != null) {
            bookInfo.isFineBookNotFromEbk = fine;
        }
    }

    public void setIsMainTextUseSystemFont(boolean use) {
        systemFont = use;
    }

    public void setEnableSerialFullProgress(boolean enable) {
        serialFullProgress = enable;
    }

    public void setForceFullscreenBgContainLayout(boolean force) {
        fullscreenBg = force;
    }

    /** Time and battery level shown in the page footer; the page is redrawn when they change. */
    public void setInformationTimeParam(String time) {
        if (time != null && !time.equals(infoTime)) {
            infoTime = time;
            onRefreshPage(true);
        }
    }

    public void setInformationPowerParam(float power) {
        if (power != infoPower) {
            infoPower = power;
            onRefreshPage(true);
        }
    }

    public String getInformationTime() {
        return infoTime;
    }

    public float getInformationPower() {
        return infoPower;
    }

    /** Whether the catalog is complete (the book is finished) and the newest chapter on the net. */
    public void setCatalogStatus(boolean over) {
        catalogOver = over;
    }

    public void setNetMaxChapterIndex(int index) {
        netMaxChapter = index;
    }

    /** Lays the pages out again after a config change. */
    public void applyConfigChange() {
        relayout();
    }

    public ChapterItem getCatalogItemCur() {
        return getCatalogItemByPositon(getCatalogIndexCur());
    }

    /** A chapter not added yet is a temporary one shown while it loads. */
    public boolean isTempChapterCur() {
        return isMissingChap(chapIndex);
    }

    public boolean isTempChapterPosition(String position) {
        int[] p = core.parsePosition(position);
        return p == null || isMissingChap(p[0]);
    }

    /** Plain-text chapters have no inserted (patch, ad or fee) pages. */
    public boolean isPatchPageCur() {
        return false;
    }

    private boolean tts;

    /** Reading aloud starts: the spoken range is marked from now on. */
    public void startTTS() {
        tts = true;
    }

    public void stopTTS() {
        tts = false;
    }

    /** The range being spoken (while reading aloud): with turnPage its page is shown when it is not the current one. */
    public void addTTSMark(String start, String end, boolean turnPage) {
        if (!tts) {
            return;
        }
        if (turnPage && ttsPageTurn && !isPositionInCurPage(start)) {
            onGotoPosition(start);
        }
    }

    private boolean ttsPageTurn = true;

    /** Whether the page follows the spoken range while reading aloud. */
    public void setEnableTTSPageTurn(boolean enable) {
        ttsPageTurn = enable;
    }

    public boolean isHtmlFeePageCur() {
        return false;
    }

    public boolean isContainFeeHtmlCur() {
        return false;
    }

    /** The ad type of the current page: -1, none. */
    public int getLashAdTypeCur() {
        return -1;
    }

    private String adPage;
    private com.torbedor.iReader.JNI.ui.JNIAdItem[] adItems;

    /** Ads placed on the current page; they go when the page changes. */
    public void insertAdItemInCurtPage(com.torbedor.iReader.JNI.ui.JNIAdItem[] items) {
        adPage = getPosition();
        adItems = items;
    }

    public com.torbedor.iReader.JNI.ui.JNIAdItem[] getCurtPageAdList() {
        String page = getPosition();
        return page != null && page.equals(adPage) ? adItems : null;
    }

    /** Ads of a shown page: 0 is the current one, the only page this core keeps ads for. */
    public com.torbedor.iReader.JNI.ui.JNIAdItem[] getPageAdList(int index) {
        return index == 0 ? getCurtPageAdList() : null;
    }

    private com.torbedor.iReader.JNI.ui.JNIAdItem detailItem;

    /** A book-detail ad page before the page at index (-1: before the first page). */
    public void insertDetailPage(int index, com.torbedor.iReader.JNI.ui.JNIAdItem item) {
        detailItem = item;
        onRefreshPage(true);
    }

    public void removeDetailPage() {
        if (detailItem != null) {
            detailItem = null;
            onRefreshPage(true);
        }
    }

    private boolean keyTouchEnabled = true;

    /** Off while an ad takes the page's keys: page keys then turn nothing. */
    public void setConfigEnableKeyTouchEvent(boolean enable) {
        keyTouchEnabled = enable;
    }

    public boolean isCurtPageSupportWriteIdea() {
        return isBookOpened() && !isPatchPageCur() && !isTempChapterCur();
    }

    /** Inserted pages are laid out anew: the current page is shown again. */
    public void removeCurtPatchPage() {
        onRefreshPage(true);
    }

    public void reloadChapterPatchItem(boolean redraw) {
        onRefreshPage(redraw);
    }

    public void reloadFeeHtml(int[] chapters) {
        onRefreshPage(true);
    }

    /** Selects the text between two positions and shows the page of the first. */
    public void highlightSelectBetween(String start, String end) {
        selStart = start;
        selEnd = end;
        onGotoPosition(start);
    }

    /** The selected text, across chapters; at most maxChars characters when maxChars >= 0, "" without a selection. */
    public String getHighlightContent(int maxChars, int flags) {
        int[] s = core.parsePosition(selStart);
        int[] e = core.parsePosition(selEnd);
        if (s == null || e == null || s[0] < 0 || e[0] >= texts.size()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int c = s[0]; c <= e[0]; c++) {
            String t = texts.get(c);
            int from = c == s[0] ? Math.min(Math.max(s[1], 0), t.length()) : 0;
            sb.append(t, from, c == e[0] ? Math.min(Math.max(e[1], from), t.length()) : t.length());
        }
        return maxChars >= 0 && sb.length() > maxChars ? sb.substring(0, maxChars) : sb.toString();
    }

    /** Up to n characters of the chapter text before and after the selection: {before, after}; none without one. */
    public String[] getHighlightContextContent(int n) {
        int[] s = core.parsePosition(selStart);
        int[] e = core.parsePosition(selEnd);
        if (s == null || e == null || s[0] < 0 || e[0] >= texts.size()) {
            return new String[0];
        }
        String a = texts.get(s[0]);
        String b = texts.get(e[0]);
        int from = Math.min(Math.max(s[1], 0), a.length());
        int to = Math.min(Math.max(e[1], 0), b.length());
        return new String[]{a.substring(Math.max(0, from - n), from), b.substring(to, Math.min(b.length(), to + n))};
    }

    /** The start (true) or end position of the selection; null without one. */
    public String getHighlightPosition(boolean start) {
        return start ? selStart : selEnd;
    }

    public void exitHighlight() {
        if (selStart != null) {
            selStart = null;
            selEnd = null;
            onRefreshPage(true);
        }
    }

    /** Page keys: right/down and volume down turn forward, left/up and volume up turn back. */
    public boolean onKey(int keyCode, int action) {
        if (action != 0 || !keyTouchEnabled) {
            return false;
        }
        switch (keyCode) {
            case 22: case 20: case 25:
                return onNextPage(0, 0);
            case 21: case 19: case 24:
                return onPrevPage(0, 0);
            default:
                return false;
        }
    }

    /** Plain-text pages have no touch regions of their own: events go on to the gestures. */
    public boolean onTouchEventBeforeGST(int x, int y, int offsetX, int offsetY, int action) {
        return false;
    }

    public void onTouchEventAfterGST(int x, int y, int offsetX, int offsetY, int action) {
    }

    /** A long press selects the page under it from its first character and asks for the selection menu (2000) at the press. */
    public boolean onLongPress(int x, int y) {
        if (!isBookOpened()) {
            return false;
        }
        selStart = getPosition();
        selEnd = core.createPosition(chapIndex, Math.min(offset + pageChars, texts.get(chapIndex).length()), false);
        onRefreshPage(true);
        if (handler != null) {
            com.torbedor.iReader.read.Core.Class.TwoPointF points = new com.torbedor.iReader.read.Core.Class.TwoPointF();
            points.mPoint1 = new android.graphics.PointF(x, y);
            points.mPoint2 = new android.graphics.PointF(x, y + getLineHeight());
            handler.getHandler().obtainMessage(2000, points).sendToTarget();
        }
        return true;
    }

    public boolean onScroll(int x1, int y1, int x2, int y2, float distanceX, float distanceY) {
        return false;
    }

    public boolean onTwoFingerPress(int x1, int y1, int x2, int y2) {
        return false;
    }
    /** Catalog index of the item added with this edit version, or -1. */
    @Override
    public int getChapterVersionId(int version) {
        return catalogVersions.indexOf(version);
    }

    @Override
    public int getPositionChapterIndex(String position) {
        return core.getPositionChapIndex(position);
    }

    /** Position of the start of the chapter offset chapters from the current one, "" past either end. */
    @Override
    public String getNextChapterPosition(int offset, boolean flag) {
        int chapter = chapIndex + offset;
        return isBookOpened() && chapter >= 0 && chapter < texts.size() ? core.createPosition(chapter, 0, false) : "";
    }

    /** The position charIndex characters after position. */
    @Override
    public String convertPosition(String position, int charIndex) {
        int[] p = core.parsePosition(position);
        return p == null ? "" : core.createPosition(p[0], p[1] + Math.max(charIndex, 0), false);
    }

    @Override
    public JNIPositionContent[] getTTSContent(String position, ZLError error) {
        return getTTSContent(position, 2, 1, 1, false, error);
    }

    /**
     * Sentences to read aloud (a sentence ends after 。！？!?. or a line break): direction 2 from the
     * one holding position on, 1 from position on, 0 the ones before it; at most count, looking
     * through chapterSpan chapters. Null when there are none.
     */
    @Override
    public JNIPositionContent[] getTTSContent(String position, int direction, int count, int chapterSpan, boolean flag, ZLError error) {
        int[] p = core.parsePosition(position);
        if (p == null || p[0] < 0 || p[0] >= texts.size()) {
            if (error != null) {
                error.code = ERROR_READ;
                error.msg = "no chapter at " + position;
            }
            return null;
        }
        List<JNIPositionContent> out = new ArrayList<>();
        for (int c = p[0], n = 0; c >= 0 && c < texts.size() && n < Math.max(chapterSpan, 1) && out.size() < count; n++) {
            List<int[]> spans = sentences(texts.get(c));
            if (direction == 0) {
                for (int i = spans.size() - 1; i >= 0 && out.size() < count; i--) {
                    if (c < p[0] || spans.get(i)[1] <= p[1]) {
                        out.add(0, sentence(c, spans.get(i)));
                    }
                }
                c--;
            } else {
                for (int[] span : spans) {
                    if (out.size() < count && (c > p[0] || (direction == 2 ? span[1] > p[1] : span[0] >= p[1]))) {
                        out.add(sentence(c, span));
                    }
                }
                c++;
            }
        }
        return out.isEmpty() ? null : out.toArray(new JNIPositionContent[0]);
    }

    private JNIPositionContent sentence(int chapter, int[] span) {
        return new JNIPositionContent(texts.get(chapter).substring(span[0], span[1]).trim(),
                core.createPosition(chapter, span[0], false), core.createPosition(chapter, span[1], false));
    }

    private static List<int[]> sentences(String text) {
        List<int[]> spans = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if ("。！？!?.\n".indexOf(text.charAt(i)) >= 0 || i == text.length() - 1) {
                if (!text.substring(start, i + 1).trim().isEmpty()) {
                    spans.add(new int[]{start, i + 1});
                }
                start = i + 1;
            }
        }
        return spans;
    }
    /** Highlights drawn on the pages: id -> {start, end}, with their colours. */
    private final java.util.Map<Long, String[]> highlights = new java.util.LinkedHashMap<>();
    private final java.util.Map<Long, Integer> highlightColors = new java.util.HashMap<>();
    public HighLighter drawCallback;

    public void setCoreDrawCallback(HighLighter highLighter) {
        drawCallback = highLighter;
    }

    public void addHighlightItem(long id, String start, String end, int color) {
        highlights.put(id, new String[]{start, end});
        highlightColors.put(id, color);
    }

    public void removeHighlightItem(long id) {
        highlights.remove(id);
        highlightColors.remove(id);
    }

    public void clearHighlightItems() {
        highlights.clear();
        highlightColors.clear();
    }

    /** A highlight gets another colour; the page is drawn anew. */
    public void editHighlightItem(long id, int oldColor, int color) {
        if (highlights.containsKey(id)) {
            highlightColors.put(id, color);
        }
    }

    /** The start (0) or end (1) of the selection lies in a highlight. */
    public boolean isHighlightOverlap(int end) {
        String p = end == 0 ? selStart : selEnd;
        if (p == null) {
            return false;
        }
        for (String[] h : highlights.values()) {
            if (core.comparePosition(h[0], p) <= 0 && core.comparePosition(p, h[1]) <= 0) {
                return true;
            }
        }
        return false;
    }

    /** The text is one word of letters (a dictionary can look it up as it is). */
    public boolean isStringParticiple(String text) {
        return text != null && text.trim().matches("[\\p{L}'-]+");
    }

    public boolean isInTTS() {
        return tts;
    }

    /** Chapter (from 0) of the selection; the current one without a selection. */
    public int getHighlightParagraphChapterIndex() {
        int[] s = core.parsePosition(selStart);
        return s == null ? chapIndex : s[0];
    }

    /** Paragraphs are the chapter's lines: index of the one the selection starts in, -1 without a selection. */
    public int getHighlightParagraphID() {
        int[] s = core.parsePosition(selStart);
        if (s == null || s[0] < 0 || s[0] >= texts.size()) {
            return -1;
        }
        String t = texts.get(s[0]);
        int id = 0;
        for (int i = 0; i < Math.min(s[1], t.length()); i++) {
            if (t.charAt(i) == '\n') {
                id++;
            }
        }
        return id;
    }

    /** Offset of the selection's start in its paragraph. */
    public int getHighlightParagraphSrcOff() {
        int[] s = core.parsePosition(selStart);
        if (s == null || s[0] < 0 || s[0] >= texts.size()) {
            return 0;
        }
        String t = texts.get(s[0]);
        int at = Math.min(s[1], t.length());
        return at - (t.lastIndexOf('\n', at - 1) + 1);
    }

    /** Selects paragraph index of the current chapter. */
    public void highlightParagraph(int index) {
        if (!isBookOpened() || index < 0) {
            return;
        }
        String t = texts.get(chapIndex);
        int from = 0;
        for (int i = 0; i < index && from >= 0; i++) {
            from = t.indexOf('\n', from);
            from = from < 0 ? -1 : from + 1;
        }
        if (from < 0) {
            return;
        }
        int to = t.indexOf('\n', from);
        selStart = core.createPosition(chapIndex, from, false);
        selEnd = core.createPosition(chapIndex, to < 0 ? t.length() : to, false);
    }

    /** The catalog changed (chapters or status): the page is shown again. */
    public void setCatalogUpdated() {
        onRefreshPage(true);
    }

    /** Redraws the page's information bar (time, battery, progress). */
    public void onRefreshInfobar() {
        if (mainView != null) {
            mainView.postInvalidate();
        }
    }

    /** The configured fonts (Chinese and Latin; "" is the system's) that the device does not have. */
    public String[] getUnSupportFonts() {
        List<String> lost = new ArrayList<>();
        for (String f : new String[]{fontFamily, fontEnFamily}) {
            if (f != null && !f.isEmpty() && !lost.contains(f) && !app.core.FontManager.getInstance().containsFont(f)) {
                lost.add(f);
            }
        }
        return lost.toArray(new String[0]);
    }

    private final List<String> pageKeywords = new ArrayList<>();

    /** In keyword mode, asks the callback for the shown chapter's keywords and marks those on the page. */
    public void refreshGraphKeywordHighLight() {
        pageKeywords.clear();
        String page = keywordMode && keywordCallback != null && isBookOpened() ? getPageContent() : null;
        List<String> words = page == null ? null : keywordCallback.loadChapterGraphKeyword(chapIndex);
        if (words != null) {
            for (String w : words) {
                if (w != null && !w.isEmpty() && page.contains(w)) {
                    pageKeywords.add(w);
                }
            }
        }
        onRefreshPage(true);
    }

    /** The keyword in marked area areaId of the page (in the order they were marked), or null. */
    public String getGraphKeywordContent(int areaId) {
        return areaId >= 0 && areaId < pageKeywords.size() ? pageKeywords.get(areaId) : null;
    }

    /** The paragraphs (the chapter's lines, from 0) that the current page shows. */
    public int[] getParagraphIdsCur() {
        if (!isBookOpened()) {
            return new int[0];
        }
        String t = texts.get(chapIndex);
        int end = Math.min(offset + pageChars, t.length());
        int first = 0;
        for (int i = 0; i < Math.min(offset, t.length()); i++) {
            if (t.charAt(i) == '\n') {
                first++;
            }
        }
        int last = first;
        for (int i = offset; i < end - 1; i++) {
            if (t.charAt(i) == '\n') {
                last++;
            }
        }
        int[] ids = new int[last - first + 1];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = first + i;
        }
        return ids;
    }

    /** This stand-in lays out one page a screen, never a two-page spread. */
    public boolean isTwoPage() {
        return false;
    }

    /** Plain-text chapters have no inserted pages, so no page holds only one. */
    public boolean isOnlyContainChapterPatchCur() {
        return false;
    }

    /** The auto-scroll mode set last is used from now on: the page is drawn again. */
    public void reloadScrollEffect() {
        reloadTurnEffect();
    }

    /** The page-turn effect set last is used from the next turn on: the page is drawn again. */
    public void reloadTurnEffect() {
        if (mainView != null) {
            mainView.postInvalidate();
        }
    }

    /** The page background as a picture of the page's size (null before the page is laid out). */
    public android.graphics.Bitmap getBgBitmap() {
        android.graphics.Bitmap bitmap = newPageBitmap();
        if (bitmap != null) {
            bitmap.eraseColor(bgColor);
        }
        return bitmap;
    }

    /** The page as drawn now, as a picture (null before the page is laid out). */
    public android.graphics.Bitmap getFontBitmap() {
        android.graphics.Bitmap bitmap = newPageBitmap();
        if (bitmap != null) {
            mainView.draw(new android.graphics.Canvas(bitmap));
        }
        return bitmap;
    }

    private android.graphics.Bitmap newPageBitmap() {
        if (mainView == null || mainView.getWidth() <= 0 || mainView.getHeight() <= 0) {
            return null;
        }
        return android.graphics.Bitmap.createBitmap(mainView.getWidth(), mainView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
    }
}
