package analyticsevent;

import org.json.JSONObject;

import java.util.Map;

/** One analysis event: its topic, its values and when it happened. */
public class AnalysisEvent {
    public final String topic;
    public final Map<String, String> params;
    public final long time = System.currentTimeMillis();

    public AnalysisEvent(String topic, Map<String, String> params) {
        this.topic = topic;
        this.params = params;
    }

    public String toJson() {
        JSONObject json = params == null ? new JSONObject() : new JSONObject(params);
        try {
            json.put("topic", topic);
            json.put("time", time);
        } catch (Exception e) {
            // JSONObject.put only fails on a null key
        }
        return json.toString();
    }
}
