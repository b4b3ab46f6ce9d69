package app.http;

import config.AppConfig;
import app.config.ConfigManager;
import util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlUtils {

    public UrlUtils() {
        throw new AssertionError();
    }

    public static String upgradeToHttps(String url) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("javascript")) {
            return url;
        }

        AppConfig config = ConfigManager.getInstance().getConfig();
        if(config == null){
            return url;
        }
        AppConfig.HttpsUpgrade upgrader = config.httpsUpgrade;

        if (upgrader == null ||
                !upgrader.enabled ||
                upgrader.hosts == null ||
                upgrader.hosts.isEmpty()) {
            return url;
        }
        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            return url;
        }
        if (!upgrader.hosts.contains(u.getHost())) {
            return url;
        }

        String schemeFrom = null;
        String schemeTo = null;
        if (url.startsWith("http")) {
            schemeFrom = "http";
            schemeTo = "https";
        }

        if (url.startsWith("HTTP")) {
            schemeFrom = "HTTP";
            schemeTo = "HTTPS";
        }

        if (schemeFrom != null && !url.startsWith(schemeTo)) {
            url = url.replaceFirst(schemeFrom, "https");
        }

        return url;
    }

}
