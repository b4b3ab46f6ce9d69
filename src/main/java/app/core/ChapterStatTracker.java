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

    /** The reader closed: the settings the book was read with go out with the extra values, and its chapter state is cleared. */
    public void report(java.util.Map<String, String> extra) {
        java.util.Map<String, String> values = new java.util.HashMap<>();
        if (extra != null) {
            values.putAll(extra);
        }
        values.put("bid", String.valueOf(bookId));
        values.put("font", font);
        values.put("font_size", String.valueOf(fontSize));
        report.EventReporter.report("read_setting", values);
        bookId = 0;
        bookName = null;
        chapterIndex = currentChapterIndex = footerItemCount = 0;
        position = null;
    }

    public static ChapterStatTracker getInstance() {
        return instance;
    }
}
