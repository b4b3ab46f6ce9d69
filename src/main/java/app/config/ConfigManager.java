package app.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import app.config.model.ServerConfig;
import app.http.UrlUtils;
import config.AppConfig;
import share.ShareConfig;
import com.torbedor.iReader.DB.SPHelperTemp;
import task.TaskRunner;

/**
 * Holds the server settings. They are kept in SPHelper, so a change made in place (such as SSL
 * being turned off) lasts across launches: each time the main tab comes back the current settings
 * are stored, and the first time they are read back from storage.
 */
public class ConfigManager {

    private static final String KEY_SERVER_CONFIG = "server_config";
    private static final ConfigManager instance = new ConfigManager();

    /** True while the stored settings are being read. */
    public volatile boolean running;
    private volatile ServerConfig serverConfig;

    public static ConfigManager getInstance() {
        return instance;
    }

    public ServerConfig getServerConfig() {
        if (serverConfig == null) {
            load();
        }
        return serverConfig;
    }

    public void attach(MainTabFragment fragment) {
        if (fragment == null || running) {
            return;
        }
        if (serverConfig == null) {
            running = true;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    load();
                    running = false;
                }
            });
        } else {
            SPHelper.getInstance().setString(KEY_SERVER_CONFIG, JSON.toJSONString(serverConfig));
        }
    }

    private synchronized void load() {
        if (serverConfig != null) {
            return;
        }
        ServerConfig config = null;
        String json = SPHelper.getInstance().getString(KEY_SERVER_CONFIG, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                config = JSON.parseObject(json, ServerConfig.class);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        serverConfig = config != null ? config : new ServerConfig();
    }

    /** The start config last fetched from the server, or null before the first one arrived. */
    public AppConfig getConfig() {
        String json = SPHelperTemp.getInstance().getString(ShareConfig.SP_KEY, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, AppConfig.class);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** url as the start config wants it asked (over HTTPS for the hosts it names). */
    public String processUrl(String url) {
        String upgraded = UrlUtils.upgradeToHttps(url);
        return upgraded == null ? url : upgraded;
    }
}
