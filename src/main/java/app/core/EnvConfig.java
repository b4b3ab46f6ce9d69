/*
 * Chooses the server base addresses and analytics topic names the app uses, by writing them into
 * static fields of URL, Device, BID and AnalysisTopics. init restores the environment type,
 * configure index, custom host, login flag, channel and inner version from shared preferences,
 * applies the matching address set, and switches topics to test names when topicType is GRAY.
 * Last, it lets a dg.dg JSON file under the storage base path override channel, version, addresses
 * and topics. All state is static and each setter overwrites what came before, so call order
 * decides which values win.
 */
package app.core;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.File;

import org.json.JSONObject;

import analyticsconst.AnalysisTopics;
import app.util.StorageUtils;

public class EnvConfig {
    /**
     * 测试环境，
     * 1 gray
     * 2 configure
     * 3 online
     * 4 sandbox
     */
    public static int urlType = EnvType.ONLINE;
    /**
     * Index into hostsByType that init passes to setHostByType when urlType is CONFIGURE; restored
     * from KEY_CONFIGURE with no range check.
     */
    public static int configureValue = 0;
    public static boolean enabled = true;

    /**
     * Shared-preferences file read by loadPrefs and getChannel; the KEY_ constants below are its
     * entry names.
     */
    public static final String PREF_NAME = "com.torbedor.iReader.dg.SP";
    public static final String KEY_URL_TYPE = "com.torbedor.iReader.UrlType";
    public static final String KEY_CONFIGURE = "com.torbedor.iReader.configure";
    public static final String KEY_CHANNEL = "com.torbedor.iReader.channel";
    public static final String KEY_INNER_VERSION = "com.torbedor.iReader.innerversion";
    public static final String KEY_CUSTOM_HOST = "com.torbedor.iReader.custom_host";
    public static final String KEY_TOPIC = "com.torbedor.iReader.topic";
    public static final String KEY_LOGIN_IGNORE = "com.torbedor.iReader.login_ignore";

    /**
     * When non-empty, replaces the PHP, web-root and R bases in each setXxxUrls method, and the
     * PHP and web-root bases in setHostByType; empty keeps the built-in hosts.
     */
    public static String customHost = "";
    // 埋点环境 1 灰度   3 线上
    public static int topicType = EnvType.ONLINE;
    public static boolean configFlag = false;
    /**
     * Restored from KEY_LOGIN_IGNORE by loadPrefs.
     */
    public static boolean loginIgnore = false;

    /**
     * Maps a configure index from 0 to 25 to a host string, read by setHostByType.
     */
    public static SparseArray<String> hostsByType = new SparseArray<>();

    static {
        // Runs when the class loads, so the host table is filled before any call to setHostByType.
        initHostMap();
    }

    /**
     * Passes the flag straight to Account.logoutAndExit and keeps no state here.
     */
    public static void setAccountFlag(boolean flag) {
        Account.getInstance().logoutAndExit(flag);
    }

    /**
     * Copies channelId into Device.CHANNEL_ID and versionId into Device.APP_UPDATE_VERSION; a key
     * that is missing or empty leaves the current value, e.g. {"channelId":"x"} changes only the
     * channel.
     */
    public static void applyChannelConfig(JSONObject json) {
        String newChannel = json.optString("channelId", "");
        String inner = json.optString("versionId", "");
        if (!TextUtils.isEmpty(newChannel)) {
            Device.CHANNEL_ID = newChannel;
        }
        if (!TextUtils.isEmpty(inner)) {
            Device.APP_UPDATE_VERSION = inner;
        }
    }

    /**
     * Does nothing when dg.dg is absent or empty; a parse error is logged and swallowed, leaving
     * whatever init already set. Channel and version are applied before the huidu check, so they
     * take effect in both branches.
     */
    public static void loadDgConfig() {
        String path = StorageUtils.getBasePath() + "dg.dg";
        File config = new File(path);
        if (config.exists()) {
            String content = Util.readJson(StorageUtils.getBasePath() + "dg.dg");
            if (TextUtils.isEmpty(content)) {
                return;
            }

            try {
                JSONObject json = new JSONObject(content.toString());
                applyChannelConfig(json);
                String flag = json.optString("huidu", "");
                int configure = json.optInt("configure", -1);
                // Only the exact string "true" takes this branch. With no configure key (-1) the
                // gray set is used; otherwise the online set is applied and then overridden from
                // the table, e.g. configure 5 gives the online addresses with PHP and web root
                // taken from entry 5.
                if ("true".equals(flag)) {
                    if (configure == -1) {
                        setGrayUrls();
                    } else {
                        setOnlineUrls();
                        setHostByType(configure);
                    }
                    // Applied after host selection, so a non-empty base wins over both customHost
                    // and the configure host.
                    String baseUrl = json.optString("base", "");
                    if (!TextUtils.isEmpty(baseUrl)) {
                        URL.URL_BASE_PHP = baseUrl;
                        URL.URL_BASE_PHP_WEB_ROOT = baseUrl;
                    }
                    // Test topics are set only on the huidu path; the else branch does not undo
                    // topics that init already switched.
                    setBehaviorTopics();
                } else {
                    // Any huidu value other than "true", including a missing key, gives the online
                    // set.
                    setOnlineUrls();
                }
            } catch (Exception e) {
                LOG.E("DgConfig", e.toString());
            }
        }
    }

    /**
     * Order matters: defaults, then stored preferences, then the address set for urlType, then
     * topics, then the dg.dg file, which therefore has the last word. isDebug is only passed on to
     * logSandboxEnv.
     */
    public static void init(boolean isDebug) {
        // urlType starts from ONLINE so that a missing or out-of-range stored type falls back to
        // the online set.
        if (isValidUrlType(EnvType.ONLINE)) {
            urlType = EnvType.ONLINE;
        }
        loadPrefs();

        // loadPrefs accepts only 1 to 4, so every stored type reaches one of these cases.
        switch (urlType) {
            case EnvType.GRAY:
                setGrayUrls();
                break;
            case EnvType.CONFIGURE:
                setOnlineUrls();
                // The online set goes first because setHostByType changes only the PHP and
                // web-root bases; the other bases keep the online values.
                setHostByType(configureValue);
                break;
            case EnvType.ONLINE:
                setOnlineUrls();
                break;
            case EnvType.SANDBOX:
                setSandboxUrls();
                break;
        }

        // topicType is separate from urlType, so the address set and the topic names can come from
        // different environments.
        if (topicType == EnvType.GRAY) {
            setBehaviorTopics();
        }
        loadDgConfig();
        logSandboxEnv(urlType, isDebug);
    }

    /**
     * Logs one fixed message whatever the arguments are.
     */
    public static void logSandboxEnv(int envType, boolean isDebug) {
        LOG.D("sandboxEnv", "非测试环境，无需处理");
    }

    /**
     * Writes the production set. URL_CHAP_BASE, URL_UC_REPORT, URL_DOWN_NOTEBOOK_BASE,
     * Device.ENV_KEY and BID.TOPIC_REALTIME are not touched here and keep any values set before.
     */
    public static void setOnlineUrls() {
        URL.URL_BASE_PHP = "https://api.books.example";
        URL.URL_BASE_PHP_WEB_ROOT = "http://static.books.example";
        URL.URL_BASE_R = "http://api.books.example";
        URL.URL_MSG_BASE = "http://message.books.example";
        URL.URL_SYS_BASE = "http://sync.books.example";
        URL.URL_BASE_CLOUD = "https://shelf.books.example";
        URL.URL_BASE_PUSH = "https://notify.books.example";
        URL.URL_BASE_EXP = "http://errors.books.example";
        URL.URL_UC_BASE = "http://account.books.example";
        URL.URL_UC_HTTPS_BASE = "https://account.books.example";
        URL.URL_UC_NEW_HTTPS_BASE = "https://library.books.example";
        URL.URL_BASE_CPS = "http://api.books.example";
        URL.URL_LOG_BASE = "http://logging.books.example";
        URL.URL_AD_API_BASE = "http://ads.books.example";
        URL.URL_SHARE_BASE = "http://mobile.books.example";
        // The first three assignments are repeated here so that a non-empty customHost replaces
        // exactly these three bases.
        if (TextUtils.isEmpty(customHost)) {
            URL.URL_BASE_PHP = "https://api.books.example";
            URL.URL_BASE_PHP_WEB_ROOT = "http://static.books.example";
            URL.URL_BASE_R = "http://api.books.example";
        } else {
            URL.URL_BASE_PHP = customHost;
            URL.URL_BASE_PHP_WEB_ROOT = customHost;
            URL.URL_BASE_R = customHost;
        }
    }

    /**
     * Reads the stored channel on each call, falling back to the in-memory Device.CHANNEL_ID when
     * none is saved.
     */
    public static String getChannel() {
        return IreaderApplication.getInstance()
                .getSharedPreferences(PREF_NAME, APP.getPreferenceMode())
                .getString(KEY_CHANNEL, Device.CHANNEL_ID);
    }

    /**
     * Each read defaults to the current in-memory value, so a missing key leaves that field
     * unchanged.
     */
    public static void loadPrefs() {
        SharedPreferences sp = IreaderApplication.getInstance()
                .getSharedPreferences(PREF_NAME, APP.getPreferenceMode());
        // A stored value outside 1 to 4 is ignored and urlType keeps ONLINE.
        int urlValue = sp.getInt(KEY_URL_TYPE, urlType);
        if (isValidUrlType(urlValue)) {
            urlType = urlValue;
        }
        // The default is the urlType just loaded, so with stored type 1 and no topic key,
        // topicType becomes 1 and init switches to test topics.
        int storedTopic = sp.getInt(KEY_TOPIC, urlType);
        if (isValidUrlType(storedTopic)) {
            topicType = storedTopic;
        }
        // configureValue is not range-checked; setHostByType falls back to entry 2 for an index
        // not in the table.
        configureValue = sp.getInt(KEY_CONFIGURE, configureValue);
        customHost = sp.getString(KEY_CUSTOM_HOST, customHost);
        loginIgnore = sp.getBoolean(KEY_LOGIN_IGNORE, loginIgnore);
        Device.CHANNEL_ID = sp.getString(KEY_CHANNEL, Device.CHANNEL_ID);
        Device.APP_UPDATE_VERSION = sp.getString(KEY_INNER_VERSION, Device.APP_UPDATE_VERSION);
    }

    /**
     * 设置灰度环境
     */
    public static void setGrayUrls() {
        // Unlike the online set, this also sets ENV_KEY, the chapter, report and notebook bases,
        // and the realtime topic, so it changes more fields than setOnlineUrls restores.
        Device.ENV_KEY = "zy4a7949";
        URL.URL_BASE_PHP = "http://staging.books.example";
        URL.URL_BASE_PHP_WEB_ROOT = "http://staging.books.example";
        URL.URL_BASE_R = "https://staging-account.books.example";
        URL.URL_MSG_BASE = "http://203.0.113.10:12345";
        URL.URL_SYS_BASE = "http://staging-account.books.example:22000";
        URL.URL_BASE_CLOUD = "http://203.0.113.11:28000";
        URL.URL_BASE_PUSH = "https://staging-account.books.example";
        URL.URL_BASE_EXP = "http://staging-account.books.example:24000";
        URL.URL_UC_BASE = "https://staging-account.books.example";
        URL.URL_UC_HTTPS_BASE = "https://staging-account.books.example:443";
        URL.URL_UC_NEW_HTTPS_BASE = "https://staging-account.books.example:443";
        URL.URL_BASE_CPS = "http://staging.books.example";
        URL.URL_LOG_BASE = "http://203.0.113.12:7779";
        URL.URL_AD_API_BASE = "http://ads-staging.books.example";
        URL.URL_CHAP_BASE = "http://203.0.113.10:12345";
        URL.URL_SHARE_BASE = "http://shop-staging.books.example";
        //灰度环境埋点topic
        BID.TOPIC_REALTIME = "test.android.ireader.user.readtime";
        URL.URL_UC_REPORT = "https://staging-account.books.example";
        URL.URL_DOWN_NOTEBOOK_BASE = "http://203.0.113.13:8980";

        // A non-empty customHost overrides the PHP, web-root and R bases, as in the other
        // environment setters.
        if (TextUtils.isEmpty(customHost)) {
            URL.URL_BASE_PHP = "http://staging2.books.example:12345";
            URL.URL_BASE_PHP = "http://staging.books.example";
            URL.URL_BASE_PHP_WEB_ROOT = "http://staging.books.example";
            URL.URL_BASE_R = "https://staging-account.books.example";
        } else {
            URL.URL_BASE_PHP = customHost;
            URL.URL_BASE_PHP_WEB_ROOT = customHost;
            URL.URL_BASE_R = customHost;
        }
    }

    /**
     * Fills indices 0 to 25; put replaces an existing entry, so calling this again leaves the
     * table unchanged.
     */
    public static void initHostMap() {
        hostsByType.put(0, "http://preprod.books.example");
        hostsByType.put(1, "http://203.0.113.14:12345");
        hostsByType.put(2, "http://203.0.113.10:12345");
        hostsByType.put(3, "http://203.0.113.14:8810");
        hostsByType.put(4, "http://203.0.113.14:8811");
        hostsByType.put(5, "http://203.0.113.14:8812");
        hostsByType.put(6, "http://203.0.113.14:8813");
        hostsByType.put(7, "http://203.0.113.14:8814");
        hostsByType.put(8, "http://203.0.113.14:8815");
        hostsByType.put(9, "http://203.0.113.14:8816");
        hostsByType.put(10, "http://203.0.113.14:8817");
        hostsByType.put(11, "http://203.0.113.14:8818");
        hostsByType.put(12, "http://203.0.113.14:8819");
        hostsByType.put(13, "http://203.0.113.14:8820");
        hostsByType.put(14, "http://203.0.113.14:8821");
        hostsByType.put(15, "http://203.0.113.14:8822");
        hostsByType.put(16, "http://203.0.113.14:8823");
        hostsByType.put(17, "http://203.0.113.14:8824");
        hostsByType.put(18, "http://203.0.113.14:8825");
        hostsByType.put(19, "http://203.0.113.14:8826");
        hostsByType.put(20, "http://203.0.113.14:8827");
        hostsByType.put(21, "http://203.0.113.14:8828");
        hostsByType.put(22, "http://203.0.113.14:8829");
        hostsByType.put(23, "http://203.0.113.14:8830");
        hostsByType.put(24, "http://203.0.113.10:12311");
        hostsByType.put(25, "http://203.0.113.10:18801");
    }

    /**
     * 设置测试环境埋点topic
     */
    public static void setBehaviorTopics() {
        // Overwrites the static topic names with test names. No method here restores the
        // production names, so they stay for the life of the process.
        AnalysisTopics.TOPIC_USER_STATIC = "test.android.ireader.user.static";
        AnalysisTopics.TOPIC_USER_BEHAVIOR = "test.android.ireader.user.behavior";
        AnalysisTopics.TOPIC_USER_BEHAVIOR_V2 = "test.android.ireader.user.behaviorv2";
        AnalysisTopics.TOPIC_EXCEPTION = "test.android.ireader.exception";
        AnalysisTopics.TOPIC_USER_FEEDBACK = "test.android.ireader.user.feedback";
        AnalysisTopics.TOPIC_NETWORK_EXCEPTION = "test.android.ireader.networking.exception";
        AnalysisTopics.TOPIC_TREADER_USER_BEHAVIOR = "test.android.treader.user.behavior";
        AnalysisTopics.TOPIC_TREADER_EXCEPTION = "test.android.treader.exception";
        AnalysisTopics.TOPIC_CLICK_LOG = "test.android.ireader.clicklog ";
        AnalysisTopics.TOPIC_LOCAL_TXT_UPLOAD = "test.android.ireader.localtxt.upload";
        AnalysisTopics.TOPIC_REALTIME_EVENT = "test.android.ireader.realtime.event";
        AnalysisTopics.TOPIC_CLIENT_DATA = "test.android.ireader.user.clientdata";
        AnalysisTopics.TOPIC_USER_EXPERIENCE = "test.android.ireader.user.experience";
        AnalysisTopics.TOPIC_FAILED = "test.android.ireader.failed";

        AnalysisTopics.TOPIC_USER_CLICK = "test.ireader.user.click";
        AnalysisTopics.TOPIC_USER_CLICK_NRT = "test.ireader.user.clicknrt";
        AnalysisTopics.TOPIC_USER_SHOWN_RT = "test.ireader.user.shown.rt";
        AnalysisTopics.TOPIC_USER_SHOWN = "test.ireader.user.shown";
        AnalysisTopics.TOPIC_USER_RASH_PUSH = "test.user.rash.push";
        AnalysisTopics.TOPIC_SETTING_STATUS = "test.android.user.setting.status";
        AnalysisTopics.TOPIC_USER_READ_RT = "test.client.user.read.rt";
        AnalysisTopics.TOPIC_ALL_APPS = "test.ireader.user.allapps";
        AnalysisTopics.TOPIC_READING_PARTY_PLAY = "test.app.reading_party.play";
        AnalysisTopics.TOPIC_LIVE_AUDIENCE_FEED = "test.client.live.audience.feed";
        AnalysisTopics.TOPIC_LIVE_AUDIENCE_WATCH = "test.client.live.audience.watch";
        AnalysisTopics.TOPIC_CLIENT_REQUEST = "test.v6.srv.client.request";
        AnalysisTopics.TOPIC_USER_STAY_TIME = "test.client.user.staytime";

        AnalysisTopics.TOPIC_LAUNCH = "test.v6.php.launch";
    }


    /**
     * 设置沙盒环境
     */
    public static void setSandboxUrls() {
        // Points nearly every base at one host; only the log base differs. Sets the same ENV_KEY
        // as setHostByType.
        Device.ENV_KEY = "zye5b814";
        URL.URL_BASE_PHP = "https://trial.books.example";
        URL.URL_BASE_PHP_WEB_ROOT = "https://trial.books.example";
        URL.URL_BASE_R = "https://trial.books.example";
        URL.URL_MSG_BASE = "https://trial.books.example";
        URL.URL_SYS_BASE = "https://trial.books.example";
        URL.URL_BASE_CLOUD = "https://trial.books.example";
        URL.URL_BASE_PUSH = "https://trial.books.example";
        URL.URL_BASE_EXP = "https://trial.books.example";
        URL.URL_UC_BASE = "https://trial.books.example";
        URL.URL_UC_HTTPS_BASE = "https://trial.books.example";
        URL.URL_UC_NEW_HTTPS_BASE = "https://trial.books.example";
        URL.URL_BASE_CPS = "https://trial.books.example";
        URL.URL_LOG_BASE = "https://logging.books.example";
        URL.URL_AD_API_BASE = "https://trial.books.example";
        URL.URL_CHAP_BASE = "https://trial.books.example";
        URL.URL_SHARE_BASE = "https://trial.books.example";
        //沙盒环境埋点topic
        BID.TOPIC_REALTIME = "test.android.ireader.user.readtime";
        URL.URL_UC_REPORT = "https://trial.books.example";
        URL.URL_DOWN_NOTEBOOK_BASE = "https://trial.books.example";
        if (TextUtils.isEmpty(customHost)) {
            URL.URL_BASE_PHP = "https://trial.books.example";
            URL.URL_BASE_PHP_WEB_ROOT = "https://trial.books.example";
            URL.URL_BASE_R = "https://trial.books.example";
        } else {
            URL.URL_BASE_PHP = customHost;
            URL.URL_BASE_PHP_WEB_ROOT = customHost;
            URL.URL_BASE_R = customHost;
        }
    }


    /**
     * Changes only ENV_KEY and the PHP and web-root bases, so callers apply a full set first. An
     * index in the table is used as is, e.g. 5 gives entry 5; an index not in it, e.g. 99, gives
     * entry 2.
     */
    public static void setHostByType(int type) {
        Device.ENV_KEY = "zye5b814";
        if (TextUtils.isEmpty(customHost)) {
            // indexOfKey is checked because SparseArray.get returns null for a missing key, which
            // would clear the base.
            URL.URL_BASE_PHP = hostsByType.indexOfKey(type) >= 0 ? hostsByType.get(type) : hostsByType.get(2);
            URL.URL_BASE_PHP_WEB_ROOT = hostsByType.indexOfKey(type) >= 0 ? hostsByType.get(type) : hostsByType.get(2);
        } else {
            URL.URL_BASE_PHP = customHost;
            URL.URL_BASE_PHP_WEB_ROOT = customHost;
        }
    }

    /**
     * Empty bodies.
     */
    public static final void onInitNoop() {
    }

    public static final void onExitNoop() {
    }

    /**
     * Inclusive range from GRAY (1) to SANDBOX (4); 0 and 5 are rejected.
     */
    public static boolean isValidUrlType(int value) {
        return value >= EnvType.GRAY && value <= EnvType.SANDBOX;
    }

    /**
     * Numeric environment codes listed in the urlType comment; these are the values stored under
     * KEY_URL_TYPE and KEY_TOPIC.
     */
    public static class EnvType {

        public static final int GRAY = 1;

        public static final int CONFIGURE = 2;

        public static final int ONLINE = 3;

        public static final int SANDBOX = 4;
    }
}
