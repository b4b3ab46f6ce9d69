package promote;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

/**
 * Asks the server which promotion action a new user gets ("act", "bk", "free" …) and its content.
 * The request says whether the installed version is the one the user was promoted with. The
 * answer is {"code":0,"body":{"action":…,"content":…}}; anything else is a failure.
 */
public class PromoteLoader {

    public static final String PATH_USER_PREFERENCE = "/zyboot/promote/userPref?";

    public interface PromoteCallback {
        void onFailure();

        void onSuccess(String key, String value);
    }

    public void requestPromote(final PromoteCallback callback, boolean sameVersion) {
        String url = URL.URL_BASE_PHP + PATH_USER_PREFERENCE + "usr=" + PluginRely.getUserName()
                + "&sameVersion=" + (sameVersion ? 1 : 0);
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... objects) {
                if (event == 0) {
                    callback.onFailure();
                    return;
                }
                if (event != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    JSONObject body = json.optJSONObject("body");
                    if (json.optInt("code", -1) != 0 || body == null) {
                        callback.onFailure();
                        return;
                    }
                    callback.onSuccess(body.optString("action"), body.optString("content"));
                } catch (Exception e) {
                    callback.onFailure();
                }
            }
        }, null);
    }
}
