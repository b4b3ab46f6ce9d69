package app.reader.chapend;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The quit-reading recommendation: shown at most once a day per book; its show and button clicks
 * go to the behaviour log.
 */
public class ReadTrackHelper {
    public enum Type {TYPE_BOOK, TYPE_CARTOON}

    /** A recommendation is running for the open book. */
    public static boolean isTracking;
    /** A started recommendation waits to be shown. */
    public static boolean pending;

    public static boolean isTrackingEnabled() {
        return isTracking;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static String key(String bookId, Type type) {
        return "read_track_" + type.name() + "_" + bookId;
    }

    public static boolean canTrack(String bookId, String bookName, Type type) {
        return bookId != null && !today().equals(SPHelper.getInstance().getString(key(bookId, type), ""));
    }

    public static void startTrack(String bookId, Type type) {
        SPHelper.getInstance().setInt(key(bookId, type) + "_" + today(), shownToday(bookId, type) + 1);
        SPHelper.getInstance().setString(key(bookId, type), today());
        isTracking = true;
    }

    private static int shownToday(String id, Type type) {
        return SPHelper.getInstance().getInt(key(id, type) + "_" + today(), 0);
    }

    /** The recommendation with this id was started fewer than limit times today. */
    public static boolean canShow(String id, int limit, Type type) {
        return id != null && shownToday(id, type) < limit;
    }

    /** No recommendation runs or waits any more. */
    public static void reset() {
        isTracking = false;
        pending = false;
    }

    /** The pendants (back-confirm offers) of a book of this kind were loaded. */
    public static void report(Type type) {
        BEvent.event("pendant_load", type.name());
    }

    public static void onQuitBannerShown() {
        pending = false;
        BEvent.event("quit_banner_show");
    }

    public static void reportBookClose(String bookId, String bookName, String uiId, String name) {
        HashMap<String, String> values = book(bookId, bookName);
        values.put("ui_id", uiId);
        values.put("name", name);
        BEvent.showEvent(values, false, "quit_recommend");
    }

    public static void trackBackClick(boolean exit, String bookId, String bookName, String chapter, String extra, String button) {
        HashMap<String, String> values = book(bookId, bookName);
        values.put("exit", exit ? "1" : "0");
        values.put("chapter", chapter);
        values.put("extra", extra);
        values.put("button", button);
        BEvent.clickEvent(values, false, "quit_recommend");
    }

    private static HashMap<String, String> book(String bookId, String bookName) {
        HashMap<String, String> values = new HashMap<>();
        values.put("book_id", bookId);
        values.put("book_name", bookName);
        return values;
    }
}
