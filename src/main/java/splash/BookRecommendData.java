package splash;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * The splash ad's option and its reports: why no ad splash was shown, and the third-party ad state.
 */
public class BookRecommendData {
    public static final String KEY_SPLASH_ENABLE = "splash_ad_enable";

    /** The ad option (set from the server's config); on unless switched off. */
    public static boolean isSplashEnabled() {
        return SPHelper.getInstance().getBoolean(KEY_SPLASH_ENABLE, true);
    }

    /** Reports a start without ad splash, with the reason's code and text. */
    public static void reportNoSplash(String code, String reason) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("code", code);
        values.put("reason", reason);
        BEvent.event("no_splash", values);
    }

    /** Reports why no third-party ad is asked for: switched off, or outside its hours. */
    public static void reportThirdAdState(boolean enableThirdAd, boolean isInThirdTime) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("third_ad_enable", enableThirdAd ? "1" : "0");
        values.put("in_third_time", isInThirdTime ? "1" : "0");
        BEvent.event("third_ad_state", values);
    }
}
