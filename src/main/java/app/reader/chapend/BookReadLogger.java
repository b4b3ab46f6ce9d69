package app.reader.chapend;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.Map;

/**
 * Behaviour events of the reading page for one book (book id and name).
 */
public class BookReadLogger {

    private static void record(String event, String bookId, String bookName) {
        Map<String, String> values = new ArrayMap<>();
        values.put("bid", bookId);
        values.put("bn", bookName);
        BEvent.event(event, values);
    }

    /** The book was shared from the reader's "more" menu. */
    public static void logShare(String bookId, String bookName) {
        record("reading_more_share", bookId, bookName);
    }

    /** The comment entry of the reader's "more" menu was chosen. */
    public static void logMenuClick(String bookId, String bookName) {
        record("reading_more_comment", bookId, bookName);
    }

    /** Leaving the reader asked whether to add the book to the shelf. */
    public static void logShelfPrompt(String bookId, String bookName) {
        record("reading_shelf_prompt", bookId, bookName);
    }

    public static void logDialogConfirm(String bookId, String bookName) {
        record("reading_shelf_confirm", bookId, bookName);
    }

    public static void logDialogCancel(String bookId, String bookName) {
        record("reading_shelf_cancel", bookId, bookName);
    }
}
