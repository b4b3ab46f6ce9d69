package cleaner;

import reader.BookOpener;

/** The reader is left: what the last open asked for (a jump, a highlight) is forgotten. */
public class ReaderCleaner {
    public static void clean() {
        BookOpener.reset();
    }
}
