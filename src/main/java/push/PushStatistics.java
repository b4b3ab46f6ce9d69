package push;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.util.Map;

import analytics.StatsReporter;

/**
 * Reports what happens to push messages, and keeps the number shown on the app icon badge.
 */
public class PushStatistics {

    public static final String KEY_BADGE_NUMBER = "push_badge_number";
    private static final PushStatistics instance = new PushStatistics();

    public static PushStatistics getInstance() {
        return instance;
    }

    /** Reports the extra fields of a clicked push; null values are left out. */
    public static void reportExtras(Map<String, String> extras) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> e : extras.entrySet()) {
                if (e.getValue() != null) {
                    json.put(e.getKey(), e.getValue());
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        StatsReporter.track("push_click_extras", json);
    }

    public void reportClickAction(String pushId, String extra, String deviceId) {
        JSONObject json = new JSONObject();
        try {
            json.put("push_id", pushId == null ? "" : pushId);
            json.put("extra", extra == null ? "" : extra);
            json.put("device_id", deviceId == null ? "" : deviceId);
        } catch (Exception e) {
            LOG.e(e);
        }
        StatsReporter.track("push_click", json);
    }

    public void reportEasePush(String pushId, String extra) {
        JSONObject json = new JSONObject();
        try {
            json.put("push_id", pushId == null ? "" : pushId);
            json.put("extra", extra == null ? "" : extra);
            json.put("channel", "ease");
        } catch (Exception e) {
            LOG.e(e);
        }
        StatsReporter.track("push_click", json);
    }

    /** Changes the badge number by delta, never below 0 (a large negative delta clears it). */
    public synchronized void setBadgeNumber(int delta) {
        int number = Math.max(0, SPHelperTemp.getInstance().getInt(KEY_BADGE_NUMBER, 0) + delta);
        SPHelperTemp.getInstance().setInt(KEY_BADGE_NUMBER, number);
    }
}
