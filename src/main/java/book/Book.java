package book;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BookItem;

import java.io.File;

/**
 * A book open in the reader, with its shelf record.
 */
public class Book {
    protected BookItem mBookItem;
    protected LayoutCore mCore;
    protected boolean mReady;
    private String mJumpPosition;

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

    /** Closes the open text book when it is the book of this record. */
    public static void closeBook(BookItem item) {
        TextBook open = TextBook.getInstance();
        BookItem openItem = open.getBookItem();
        if (openItem != null && item != null && (openItem == item
                || (item.mFile != null && item.mFile.equals(openItem.mFile)))) {
            open.close();
        }
    }

    /** The layout core that lays out and shows this book's pages. */
    public void attach(LayoutCore core) {
        mCore = core;
        if (core != null && mBookItem != null) {
            core.setBookInfo(mBookItem.mFile, mBookItem.mName, mBookItem.mBookID, mBookItem.mType);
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

    /** Shown in the vertical layout: by the reader setting, as the book sets no direction of its own. */
    public boolean isVerticalLayout() {
        return com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getReadConfig().mIsVLayout;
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

    /**
     * Where a chapter of a book read chapter by chapter is kept once downloaded: in a folder
     * beside the book's file, one file per chapter index.
     */
    public static File getChapterFile(String bookFile, int chapterIndex) {
        return new File(bookFile + ".chap", String.valueOf(chapterIndex));
    }
}
