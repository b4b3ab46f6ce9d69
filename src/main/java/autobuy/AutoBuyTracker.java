package autobuy;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;

/**
 * Shows of the leave-without-auto-buy window and clicks in it, by book, chapter and source.
 */
public class AutoBuyTracker {
    public static void trackExpose(String bookId, String chapter, String key) {
        BEvent.showEvent(values(bookId, chapter, key), false, "auto_buy_confirm");
    }

    public static void trackClick(String bookId, String chapter, String key, String button, String type) {
        HashMap<String, String> values = values(bookId, chapter, key);
        values.put("button", button);
        values.put("type", type);
        BEvent.clickEvent(values, false, "auto_buy_confirm");
    }

    private static HashMap<String, String> values(String bookId, String chapter, String key) {
        HashMap<String, String> values = new HashMap<>();
        values.put("book_id", bookId);
        values.put("chapter", chapter);
        values.put("key", key);
        return values;
    }
}
