package config;

import java.util.List;

/**
 * The app's start config as the server sends it (/app/config/start); fields are public so that
 * fastjson can read them.
 */
public class AppConfig {

    public HttpsUpgrade httpsUpgrade;

    /** Which hosts are asked over HTTPS even when a URL names HTTP. */
    public static class HttpsUpgrade {
        public boolean enabled;
        public List<String> hosts;
    }
}
