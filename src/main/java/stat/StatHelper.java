package stat;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/** Sends click statistics (what was tapped, the book, the page's cid) as a behaviour event. */
public class StatHelper {
    public static final StatHelper statistics = new StatHelper();

    public void sendEvent(String content, String bookId, String cid) {
        Map<String, String> values = new HashMap<>();
        values.put("content", content);
        values.put("book_id", bookId);
        values.put("cid", cid);
        BEvent.event("click", values);
    }
}
