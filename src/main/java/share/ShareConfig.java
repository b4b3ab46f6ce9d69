package share;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import app.http.HttpRequest;
import app.http.JsonAnswerListener;

/**
 * Start-up settings the server shares with the app: how long the last screen is restored after
 * leaving (recoverInterval, ms) and which main tab opens otherwise (defaultTab). load() applies
 * the stored copy and fetches a fresh one for the next start.
 */
public class ShareConfig {
    public static final String SP_KEY = "share_start_config";
    public static final long DEFAULT_RECOVER_INTERVAL = 10 * 60 * 1000L;
    public static final String DEFAULT_TAB = "bookshelf";

    public static volatile long recoverInterval = DEFAULT_RECOVER_INTERVAL;
    public static volatile String defaultTab = DEFAULT_TAB;

    /** The WeChat mini program that shares open: on or off, its original id, its page of a book. */
    public static volatile boolean miniProShare;
    public static volatile String miniProUserName = "";
    public static volatile String miniProPathTemplate = "pages/book/index?bookId={bookId}";
    /** A mini program page a web page asked to share next (JS bridge); "" when none. */
    public static volatile String jsSharePath = "";

    public static boolean isMiniProShare() {
        return miniProShare && miniProUserName.length() > 0;
    }

    public static String getUserName() {
        return miniProUserName;
    }

    public static String getPathTemplate() {
        return miniProPathTemplate;
    }

    public static String getJsSharePath() {
        return jsSharePath;
    }

    public static void setJsSharePath(String path) {
        jsSharePath = path == null ? "" : path;
    }

    public static long getRecoverInterval() {
        return recoverInterval;
    }

    public static String getDefaultTab() {
        return defaultTab;
    }

    public static void load() {
        apply(SPHelperTemp.getInstance().getString(SP_KEY, null));
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new JsonAnswerListener() {
            @Override
            protected void onAnswer(JSONObject json) {
                JSONObject body = json.optJSONObject("body");
                if (json.optInt("code", -1) == 0 && body != null) {
                    SPHelperTemp.getInstance().setString(SP_KEY, body.toString());
                }
            }
        });
        request.getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/app/config/start"));
    }

    private static void apply(String stored) {
        if (stored == null || stored.length() == 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject(stored);
            long minutes = json.optLong("recoverInterval", -1);
            if (minutes >= 0) {
                recoverInterval = minutes * 60 * 1000L;
            }
            defaultTab = json.optString("defaultTab", DEFAULT_TAB);
            miniProShare = json.optBoolean("miniProShare", false);
            miniProUserName = json.optString("miniProUserName", "");
            miniProPathTemplate = json.optString("miniProPath", miniProPathTemplate);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
