package params;

import com.torbedor.iReader.app.Device;

import java.util.Map;

/** The parameters every request of the guide carries: app version, channel and time. */
public class RequestParams {
    public static void addCommonParams(Map<String, String> params) {
        params.put("version_id", Device.APP_UPDATE_VERSION);
        params.put("channel_id", Device.CHANNEL_ID);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
    }
}
