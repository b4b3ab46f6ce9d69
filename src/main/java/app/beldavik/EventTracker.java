package app.beldavik;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Page views: which page opened, from which book, with the caller's own values.
 */
public class EventTracker {

    public static void trackPageShow(String pageName, String bookPath, Map<String, String> extra) {
        HashMap<String, String> map = extra == null ? new HashMap<String, String>() : new HashMap<>(extra);
        map.put("page_name", pageName);
        map.put("page_key", bookPath == null ? "" : bookPath);
        BEvent.showEvent(map, false, null);
    }

    public static void track(String event, org.json.JSONObject properties) {
        analytics.StatsReporter.track(event, properties);
    }
}
