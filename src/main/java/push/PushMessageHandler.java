package push;

import android.support.v4.app.NotificationManagerCompat;

import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.app.APP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for push messages.
 */
public class PushMessageHandler {

    /** The id this device is known by to the push service. */
    public static String getDeviceId() {
        return UTDevice.getUtdid(APP.getAppContext());
    }

    /** Whether the user lets the app show notifications (push messages reach them). */
    public static boolean isEnabled() {
        return NotificationManagerCompat.from(APP.getAppContext()).areNotificationsEnabled();
    }

    /** The "url" of a push payload, or "" when it has none. */
    public static String parseUrlFromPayload(String payload) throws JSONException {
        if (payload == null || payload.isEmpty()) {
            return "";
        }
        return new JSONObject(payload).optString("url", "");
    }
}
