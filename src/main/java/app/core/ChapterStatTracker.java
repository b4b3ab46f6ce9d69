package app.core;

/**
 * Reading settings of the open book that the reading reports include; the reader fills them in.
 */
public class ChapterStatTracker {

    private static final ChapterStatTracker instance = new ChapterStatTracker();

    /** Name of the font the book is read in; "" until the reader sets it. */
    public volatile String font = "";

    /** The chapter whose end was laid out last, with what was put after it. */
    public volatile int bookId;
    public volatile String bookName;
    public volatile int chapterIndex;
    public volatile int currentChapterIndex;
    public volatile String position;
    public volatile int footerItemCount;
    /** The text size and the default text size in use, in pixels. */
    public volatile int fontSize, defFontSize;
    /** The page shown last was no fee page. */
    public volatile boolean chapterFree;

    public void setItems(java.util.List<?> items) {
        footerItemCount = items == null ? 0 : items.size();
    }

    public static ChapterStatTracker getInstance() {
        return instance;
    }
}
