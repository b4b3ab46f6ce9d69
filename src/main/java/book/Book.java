package book;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BookItem;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.iReader.read.Book.BookHighLight;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.idea.IdeaManager;
import app.note.IdeaInfo;
import note.Bookmark;
import note.Note2;
import store.IdeaStore;

/**
 * A book open in the reader, with its shelf record.
 */
public class Book {
    protected BookItem mBookItem;
    protected LayoutCore mCore;
    protected boolean mReady;
    private String mJumpPosition;
    /** The open request marked the book as not on the shelf (its bookOpen extra). */
    protected boolean mBookOpen;
    private String mOpenPosition;
    /** The book's idea manager while the reader shows it. */
    public WeakReference<IdeaManager> presenterRef;
    private ArrayList<BookMark> mBookMarks;
    private ArrayList<BookHighLight> mHighlights;
    private ArrayList<ChapterItem> mChapters;

    public Book(BookItem bookItem) {
        mBookItem = bookItem;
    }

    /**
     * The book of the file at path, with its shelf record when it has one (else a new record named
     * after the file); a text file gives a TextBook.
     */
    public static Book create(String path) {
        BookItem item = DBAdapter.getInstance().queryBook(path);
        if (item == null) {
            item = new BookItem(path);
        }
        return path != null && path.toLowerCase(java.util.Locale.US).endsWith(".txt") ? new TextBook(item) : new Book(item);
    }

    /** The book leaves the shelf: it is closed when open, and its marks and highlights go. */
    public static void delete(BookItem item) {
        closeBook(item);
        DBAdapter.getInstance().deleteBookMarkByBookId(item.mID);
        DBAdapter.getInstance().deleteHighLightByBookId(item.mID);
    }

    /** Closes the open text book when it is the book of this record. */
    public static void closeBook(BookItem item) {
        TextBook open = TextBook.getInstance();
        BookItem openItem = open.getBookItem();
        if (openItem != null && item != null && (openItem == item
                || (item.mFile != null && item.mFile.equals(openItem.mFile)))) {
            open.close();
        }
    }

    /** The core's property record of this book once it is attached (null before). */
    public Book_Property bookProperty;

    /** The layout core that lays out and shows this book's pages. */
    public void attach(LayoutCore core) {
        mCore = core;
        if (core != null && mBookItem != null) {
            core.setBookInfo(mBookItem.mFile, mBookItem.mName, mBookItem.mBookID, mBookItem.mType);
            bookProperty = core.getBookInfo();
        }
    }

    /** The book's text is in its layout core. */
    public boolean isReady() {
        return mReady;
    }

    /**
     * Puts the book into its layout core and goes to the saved reading position. A book read
     * chapter by chapter gives the chapters already on the device, in order.
     */
    public void prepare() {
        if (mCore == null || mBookItem == null || mBookItem.mFile == null) {
            return;
        }
        for (int i = 0; getChapterFile(mBookItem.mFile, i).exists(); i++) {
            mCore.appendChap(getChapterFile(mBookItem.mFile, i).getPath(), mBookItem.mType, null);
        }
        openAtReadPosition();
    }

    protected void openAtReadPosition() {
        mReady = mCore.isBookOpened();
        if (mReady) {
            String position = mJumpPosition != null ? mJumpPosition : mBookItem.mReadPosition;
            mJumpPosition = null;
            if (position != null && !position.isEmpty()) {
                mCore.onGotoPosition(position);
            } else {
                mCore.onRefreshPage(true);
            }
            mOpenPosition = mCore.getPosition();
        }
    }

    /** Where the next opening shows instead of the saved reading position. */
    public void setJumpPosition(String position) {
        mJumpPosition = position;
    }

    /** The saved reading position. */
    public String getReadPosition() {
        return mBookItem == null ? null : mBookItem.mReadPosition;
    }

    public void setReadPosition(String position) {
        if (mBookItem != null) {
            mBookItem.mReadPosition = position;
        }
    }

    /** Keeps the position shown now, with the page's scroll offsets, in the shelf record and writes it. */
    public void save(float offsetX, float offsetY) {
        if (mBookItem == null) {
            return;
        }
        mBookItem.mReadPosition = getPosition();
        mBookItem.mReadOffsetX = String.valueOf(offsetX);
        mBookItem.mReadOffsetY = String.valueOf(offsetY);
        if (mBookItem.mID > 0) {
            DBAdapter.getInstance().updateBook(mBookItem);
        }
    }

    /** The book's class (category) from its shelf record. */
    public static class Category {
        public String mName;
    }

    /** The category named in the shelf record, null without one. */
    public Category getCategory() {
        if (mBookItem == null || mBookItem.mClass == null || mBookItem.mClass.isEmpty()) {
            return null;
        }
        Category c = new Category();
        c.mName = mBookItem.mClass;
        return c;
    }

    /** The position shown now; the saved one while the book is not in a core. */
    public String getPosition() {
        return hasBookContent() ? mCore.getPosition() : getReadPosition();
    }

    /** The chapter shown now (from 0); the saved one's while the book is not in a core. */
    public int getCurChapterIndex() {
        if (hasBookContent()) {
            return mCore.getChapIndexCur();
        }
        String position = getReadPosition();
        return position == null || position.isEmpty() ? 0 : Math.max(0, core.getPositionChapIndex(position));
    }

    public int getChapterCount() {
        return mCore == null ? 0 : mCore.getChapterCount();
    }

    /** The core's chapter count while attached; null: no limit known (the caller then passes MAX_VALUE). */
    public Integer getChapterLimit() {
        return mCore == null ? null : getChapterCount();
    }

    private int mChangedChapterIndex;

    /** The chapter (from 0) the reader moved to, within limit chapters. */
    public void onChapterChanged(int chapterIndex, int limit) {
        mChangedChapterIndex = chapterIndex;
    }

    /** The catalog as the core has it; refresh reads it anew, else the list read last is kept. */
    public ArrayList<ChapterItem> getChapterList(boolean refresh) {
        if (mChapters == null || refresh) {
            ArrayList<ChapterItem> list = new ArrayList<>();
            int count = mCore == null ? 0 : mCore.getCatalogCount();
            for (int i = 0; i < count; i++) {
                list.add(mCore.getCatalogItemByPositon(i));
            }
            mChapters = list;
        }
        return mChapters;
    }

    /** The catalog's first chapter index (0 without a catalog). */
    public int getFirstChapterIndex() {
        ArrayList<ChapterItem> list = getChapterList(false);
        return list.isEmpty() ? 0 : list.get(0).getId();
    }

    /**
     * The catalog; null while the core has none yet: source then hears 1 with the list once the
     * book is ready, or 3 when it cannot be.
     */
    public ArrayList<ChapterItem> loadCatalog(boolean refresh, final app.playback.ResourceLiveData<ArrayList<ChapterItem>> source) {
        ArrayList<ChapterItem> list = getChapterList(refresh);
        if (!list.isEmpty()) {
            return list;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (Book.this) {
                    if (!isReady()) {
                        prepare();
                    }
                }
                ArrayList<ChapterItem> loaded = getChapterList(true);
                if (loaded.isEmpty()) {
                    source.postStatusWithMessage(3, null);
                } else {
                    source.postStatusWithData(1, loaded);
                }
            }
        }).start();
        return null;
    }

    public boolean hasBookContent() {
        return mCore != null && mCore.isBookOpened();
    }

    /** A book of the device, not of the store (it has no store id). */
    public boolean isLocal() {
        return mBookItem == null || mBookItem.mBookID <= 0;
    }

    /** A book of the store. */
    public boolean isOnline() {
        return !isLocal();
    }

    /** The shelf record's book type (0 without a record). */
    public int getBookType() {
        return mBookItem == null ? 0 : mBookItem.mType;
    }

    public String getBookName() {
        return mBookItem == null ? "" : mBookItem.mName;
    }

    public LayoutCore getCore() {
        return mCore;
    }

    /** Its text can be read aloud: the core holds it (a plain-text book never forbids it). */
    /** The book is hidden from the shelf. */
    public boolean isOffShelf() {
        return mBookItem != null && mBookItem.mShelfHide == 1;
    }

    public boolean isTtsEnabled() {
        return hasBookContent();
    }

    /** The book is not on the shelf yet. */
    public boolean canAddToShelf() {
        return mBookItem != null && DBAdapter.getInstance().queryBook(mBookItem.mFile) == null;
    }

    /** A book read chapter by chapter (see BookReadModelExt). */
    public boolean isSerializedBook() {
        return false;
    }

    /** The book's file sets its own writing direction (a plain-text file never does). */
    public boolean isLayoutFixed() {
        return false;
    }

    /** The reader may switch it between horizontal and vertical layout (not when its file sets one). */
    public boolean canChangeLayout() {
        return !isLayoutFixed();
    }

    /** It turns by whole pages even in the scrolling mode: a book whose file fixes its layout. */
    public boolean isFlipPage() {
        return isLayoutFixed();
    }

    /** Non-zero when the book's file locks its layout. */
    public int getLayoutLock() {
        return isLayoutFixed() ? 1 : 0;
    }

    /** Its text can be shown in simplified or traditional characters: once the text is in the core. */
    public boolean canChangeLanguage() {
        return hasBookContent();
    }

    /** Shown in the vertical layout: by the reader setting, as the book sets no direction of its own. */
    public boolean isVerticalLayout() {
        return com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }

    /** Its pages keep a bottom info bar even where the reader setting hides it. */
    public boolean shouldShowInfobar() {
        return mCore != null && mCore.hasBottomInfobar();
    }

    /** The store id (0 for a book of the device). */
    public int getBookId() {
        return mBookItem == null ? 0 : mBookItem.mBookID;
    }

    /** Text may be copied out of a book of the device; a store book's text stays in the reader. */
    public boolean isCopyAllowed() {
        return isLocal();
    }

    /** The author has finished the book. */
    public boolean isCompleted() {
        return mBookItem != null && mBookItem.isEnd();
    }

    public void refreshPage() {
        if (mCore != null) {
            mCore.onRefreshPage(true);
        }
    }

    public BookItem getBookItem() {
        return mBookItem;
    }

    /** getBookItem() under the name the menu files call it. */
    public BookItem file4Book() {
        return mBookItem;
    }

    /** The shelf record, as the catalogue and menus name it. */
    public BookItem getBookInfo() {
        return mBookItem;
    }

    /** The chapter (from 1) of the saved reading position; 0 without a book or a position. */
    public int getChapterId() {
        return mBookItem == null ? 0 : core.getPositionChapIndex(mBookItem.mReadPosition) + 1;
    }

    /** The id (from 1) of the chapter shown now. */
    public int getCurrentChapterId() {
        return getChapterId(getCurChapterIndex());
    }

    /** The id (from 1) of the chapter at chapterIndex (from 0). */
    public int getChapterId(int chapterIndex) {
        return chapterIndex + 1;
    }

    /** The book's bookmarks (read from its shelf record's rows once). */
    public ArrayList<BookMark> getBookMarks() {
        if (mBookMarks == null) {
            mBookMarks = mBookItem == null ? new ArrayList<BookMark>() : DBAdapter.getInstance().queryBookMarksA(mBookItem.mID);
        }
        return mBookMarks;
    }

    /** A bookmark stands at position, or on the page shown now when position is null. */
    public boolean hasBookMark(String position, float x, float y) {
        for (BookMark mark : getBookMarks()) {
            if (position == null ? mCore != null && mCore.isPositionInCurPage(mark.mPositon) : position.equals(mark.mPositon)) {
                return true;
            }
        }
        return false;
    }

    /** Marks position (the page shown now when null), with the page's first words; false without a page. */
    public boolean addBookMark(String position, float x, float y) {
        if (!hasBookContent() || mBookItem == null) {
            return false;
        }
        BookMark mark = new BookMark();
        mark.mBookID = (int) mBookItem.mID;
        mark.mPositon = position == null ? mCore.getPosition() : position;
        mark.mPercent = mCore.getPositionPercent();
        String text = mCore.getPageContent();
        mark.mSummary = text == null ? "" : text.substring(0, Math.min(50, text.length())).trim();
        mark.mDate = System.currentTimeMillis();
        ArrayList<BookMark> marks = getBookMarks();
        DBAdapter.getInstance().insertBookMark(mark);
        marks.add(mark);
        return true;
    }

    public boolean deleteBookMarks(List<BookMark> marks) {
        for (BookMark mark : marks) {
            DBAdapter.getInstance().deleteBookMark(mark.mID);
        }
        return getBookMarks().removeAll(marks);
    }

    /** The book's highlights, handed to the core to be drawn. */
    public ArrayList<BookHighLight> loadHighlights() {
        mHighlights = mBookItem == null ? new ArrayList<BookHighLight>() : DBAdapter.getInstance().queryHighLightsList(mBookItem.mID);
        for (BookHighLight light : mHighlights) {
            if (mCore != null) {
                mCore.addHighlightItem(light.id, light.positionS, light.positionE, light.color);
            }
        }
        return mHighlights;
    }

    /** The stored highlight with these ends, or null. */
    private BookHighLight findHighlight(String start, String end) {
        if (mHighlights == null) {
            loadHighlights();
        }
        for (BookHighLight light : mHighlights) {
            if (start.equals(light.positionS) && end.equals(light.positionE)) {
                return light;
            }
        }
        return null;
    }

    /** Highlights the core's selection in color; its id, or -1 when that highlight exists or nothing is selected. */
    public long addHighlight(String summary, int color) {
        String start = mCore == null ? null : mCore.getHighlightPosition(true);
        String end = mCore == null ? null : mCore.getHighlightPosition(false);
        if (start == null || end == null || findHighlight(start, end) != null) {
            return -1;
        }
        BookHighLight light = createHighlight(summary, color, true);
        return light == null ? -1 : light.id;
    }

    /** A highlight of the selection carrying the idea content; its id, or -1 as addHighlight. */
    public long addIdea(String content, int color) {
        long id = addHighlight(null, color);
        if (id >= 0) {
            updateRemark(findHighlightById(id), content);
        }
        return id;
    }

    private BookHighLight findHighlightById(long id) {
        for (BookHighLight light : mHighlights) {
            if (light.id == id) {
                return light;
            }
        }
        return null;
    }

    /**
     * The highlight of the core's selection, made in color and stored when there is none yet;
     * null when nothing is selected. The selection ends when exitSelection.
     */
    public BookHighLight createHighlight(String summary, int color, boolean exitSelection) {
        String start = mCore == null ? null : mCore.getHighlightPosition(true);
        String end = mCore == null ? null : mCore.getHighlightPosition(false);
        if (start == null || end == null || mBookItem == null) {
            return null;
        }
        BookHighLight light = findHighlight(start, end);
        if (light == null) {
            light = new BookHighLight();
            light.bookId = mBookItem.mID;
            light.positionS = start;
            light.positionE = end;
            light.summary = summary != null ? summary : mCore.getHighlightContent(-1, 0);
            light.color = color;
            light.style = System.currentTimeMillis();
            light.mIdea = new IdeaInfo();
            light.mIdea.chapterId = core.getPositionChapIndex(start) + 1;
            light.mIdea.paragraphId = mCore.getHighlightParagraphID();
            light.mIdea.paragraphOffset = mCore.getHighlightParagraphSrcOff();
            light.groupId = light.mIdea.paragraphId;
            DBAdapter.getInstance().insertHighLight(light);
            light.mIdea.noteId = light.id;
            mHighlights.add(light);
            mCore.addHighlightItem(light.id, start, end, color);
        }
        if (exitSelection) {
            mCore.exitHighlight();
        }
        return light;
    }

    public void updateHighlightColor(BookHighLight light, int color) {
        light.color = color;
        DBAdapter.getInstance().updateHighLight(light);
    }

    /** Stores the note's remark (an idea written on it). */
    public void updateRemark(Note2 note, String remark) {
        note.remark = remark;
        if (note instanceof Bookmark) {
            IdeaStore.getInstance().update((Bookmark) note);
        } else if (note instanceof BookHighLight) {
            DBAdapter.getInstance().updateHighLight((BookHighLight) note);
        }
    }

    /** Deletes a highlight (and takes it off the pages) or a position idea. */
    public void deleteHighlight(Note2 note) {
        if (note instanceof Bookmark) {
            IdeaStore.getInstance().delete((Bookmark) note);
            return;
        }
        DBAdapter.getInstance().deleteHighLight(note.id);
        if (mHighlights != null) {
            for (int i = mHighlights.size() - 1; i >= 0; i--) {
                if (mHighlights.get(i).id == note.id) {
                    mHighlights.remove(i);
                }
            }
        }
        if (mCore != null) {
            mCore.removeHighlightItem(note.id);
        }
    }

    /** The key the book's ideas are kept under (its cloud key). */
    public String getIdeaKey() {
        return app.cloud.BookFileUtil.getFileUnique(mBookItem);
    }

    /** The notes were changed elsewhere (e.g. all deleted): bookmarks and highlights are read anew and drawn again. */
    public void reloadNotes() {
        mBookMarks = null;
        if (mCore != null) {
            mCore.clearHighlightItems();
        }
        loadHighlights();
    }

    /** The name of the chapter position stands in; "" without a core. */
    public String getChapterName(String position) {
        return mCore == null ? "" : mCore.getChapterNameByPosition(position);
    }

    /** Drops the selection without highlighting it. */
    public void removeSelection() {
        if (mCore != null) {
            mCore.exitHighlight();
        }
    }

    /**
     * Where a chapter of a book read chapter by chapter is kept once downloaded: in a folder
     * beside the book's file, one file per chapter index.
     */
    public static File getChapterFile(String bookFile, int chapterIndex) {
        return new File(bookFile + ".chap", String.valueOf(chapterIndex));
    }

    /** A typeset book (its file's property says so), shown in its own fonts. */
    public boolean isFineBook() {
        Book_Property property = mBookItem == null ? null : LayoutCore.getFileBookProperty(mBookItem.mFile);
        return property != null && property.isFineBookNotFromEbk;
    }

    /** Moves the saved reading position to the start of the book, with these scroll offsets, and writes it. */
    public void setPosition(float offsetX, float offsetY) {
        if (mBookItem == null) {
            return;
        }
        mBookItem.mReadPosition = null;
        mBookItem.mReadOffsetX = String.valueOf(offsetX);
        mBookItem.mReadOffsetY = String.valueOf(offsetY);
        if (mBookItem.mID > 0) {
            DBAdapter.getInstance().updateBook(mBookItem);
        }
    }

    /** The book was closed and let go of its record. */
    public boolean isRecycled() {
        return mBookItem == null;
    }

    /** The chapter shown now is still loading (a temporary one). */
    public boolean isTempChapter() {
        return mCore != null && mCore.isTempChapterCur();
    }

    /** Keeps the position shown now in the shelf record and writes it (scroll offsets stay). */
    public void saveReadPosition() {
        if (mBookItem == null) {
            return;
        }
        mBookItem.mReadPosition = getPosition();
        if (mBookItem.mID > 0) {
            DBAdapter.getInstance().updateBook(mBookItem);
        }
    }

    /** A typeset book names fonts the device does not have. */
    public boolean hasLostFonts() {
        return isFineBook() && mCore != null && mCore.getUnSupportFonts().length > 0;
    }

    /** The last page of the last chapter shows. */
    public boolean isAtEnd() {
        return hasBookContent() && !mCore.hasNextChap() && mCore.isChapTailPageCur();
    }

    /** Where the book showed when it was opened. */
    public String getOpenPosition() {
        return mOpenPosition;
    }

    /** The paragraphs (from 0 in the chapter) on the page shown now. */
    public int[] getParagraphIds() {
        return hasBookContent() ? mCore.getParagraphIdsCur() : new int[0];
    }

    /** The page shown now is no fee page. */
    public boolean isFreeChapter() {
        return !hasBookContent() || !mCore.isHtmlFeePageCur();
    }

    /** A file of the device: it has no chapters to buy. */
    public boolean isFreeBook() {
        return isLocal();
    }

    public void setBookOpen(boolean open) {
        mBookOpen = open;
    }

    /** Goes to a chapter (its catalogue index). */
    public interface GotoChapListener {
        void onGotoChap(int chapter);
    }

    /** Goes to a chapter of this book in its layout core; null before the book is attached. */
    public GotoChapListener getGotoChapListener() {
        final LayoutCore core = mCore;
        return core == null ? null : new GotoChapListener() {
            @Override
            public void onGotoChap(int chapter) {
                core.onGotoChap(chapter);
            }
        };
    }
}
