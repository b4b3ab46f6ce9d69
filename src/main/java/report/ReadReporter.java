package report;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Clicks and exposures of reading-page blocks: block, book and items go to the behaviour log as
 * one JSON value, which the caller may extend.
 */
public class ReadReporter {
    public interface Extra {
        void fill(JSONObject json) throws Exception;
    }

    public static void click(String block, String bookId, List<ReportItem> items, Extra extra) {
        send("click", block, bookId, items, extra);
    }

    public static void expose(String block, String bookId, List<ReportItem> items, Extra extra) {
        send("expose", block, bookId, items, extra);
    }

    private static void send(String type, String block, String bookId, List<ReportItem> items, Extra extra) {
        try {
            JSONObject json = new JSONObject();
            json.put("block", block);
            json.put("book_id", bookId);
            JSONArray array = new JSONArray();
            for (ReportItem item : items) {
                array.put(new JSONObject().put("name", item.name).put("url", item.url)
                        .put("id", item.id).put("type", item.type));
            }
            json.put("items", array);
            if (extra != null) {
                extra.fill(json);
            }
            BEvent.event(type, json.toString());
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
