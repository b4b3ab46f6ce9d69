package app.core;

/**
 * Reading settings of the open book that the reading reports include; the reader fills them in.
 */
public class ChapterStatTracker {

    private static final ChapterStatTracker instance = new ChapterStatTracker();

    /** Name of the font the book is read in; "" until the reader sets it. */
    public volatile String font = "";

    public static ChapterStatTracker getInstance() {
        return instance;
    }
}
