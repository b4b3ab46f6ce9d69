package analytics;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * A link in the text that carries a partner's event as JSON ({"project": ..., ...}): the event
 * goes to the statistics like the app's own, under "protocol_" and its project.
 */
public class ProtocolHandler {
    public static void handle(String json) {
        try {
            JSONObject event = new JSONObject(json);
            StatsReporter.track("protocol_" + event.optString("project"), event);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
