package promote;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import analytics.StatsReporter;
import app.beldavik.Contents;

/**
 * Reports clicks on promotion pages and notifications.
 */
public final class ClickReporter {

    public static final ClickReporter INSTANCE = new ClickReporter();

    private ClickReporter() {
    }

    public void reportClick(String position, String block, String bookId, ArrayList<Contents> contents) {
        JSONObject json = new JSONObject();
        try {
            json.put("position", position);
            json.put("block", block);
            if (bookId != null) {
                json.put("book_id", bookId);
            }
            if (contents != null) {
                JSONArray array = new JSONArray();
                for (Contents c : contents) {
                    JSONObject item = new JSONObject();
                    item.put("content", c.content);
                    item.put("content_number", c.contentNumber);
                    item.put("content_id", c.contentId);
                    item.put("content_type", c.contentType);
                    array.put(item);
                }
                json.put("contents", array);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        StatsReporter.track("click", json);
    }

    /** A promotion page shown. */
    public static void report(String position) {
        JSONObject json = new JSONObject();
        try {
            json.put("position", position);
        } catch (Exception e) {
            LOG.e(e);
        }
        StatsReporter.track("show", json);
    }

    /** A button tapped on a promotion page. */
    public static void report(String position, ArrayList<Contents> contents) {
        INSTANCE.reportClick(position, null, null, contents);
    }

    public static void reportClick(String position, ArrayList<Contents> contents) {
        report(position, contents);
    }
}
