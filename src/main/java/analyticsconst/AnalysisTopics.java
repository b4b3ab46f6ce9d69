package analyticsconst;

/**
 * The topics analysis events are filed under on the log server. A test environment switches them
 * to its own topics (the same names with a "test." prefix).
 */
public class AnalysisTopics {
    public static String USER_CENTER_TOPIC = "android.ireader.user.center";
    public static String TOPIC_ALL_APPS = "ireader.user.allapps";
    public static String TOPIC_CLICK_LOG = "android.ireader.clicklog";
    public static String TOPIC_CLIENT_DATA = "android.ireader.user.clientdata";
    public static String TOPIC_CLIENT_REQUEST = "v6.srv.client.request";
    public static String TOPIC_EXCEPTION = "android.ireader.exception";
    public static String TOPIC_FAILED = "android.ireader.failed";
    public static String TOPIC_LAUNCH = "v6.php.launch";
    public static String TOPIC_LIVE_AUDIENCE_FEED = "client.live.audience.feed";
    public static String TOPIC_LIVE_AUDIENCE_WATCH = "client.live.audience.watch";
    public static String TOPIC_LOCAL_TXT_UPLOAD = "android.ireader.localtxt.upload";
    public static String TOPIC_NETWORK_EXCEPTION = "android.ireader.networking.exception";
    public static String TOPIC_READING_PARTY_PLAY = "app.reading_party.play";
    public static String TOPIC_REALTIME_EVENT = "android.ireader.realtime.event";
    public static String TOPIC_SETTING_STATUS = "android.user.setting.status";
    public static String TOPIC_TREADER_EXCEPTION = "android.treader.exception";
    public static String TOPIC_TREADER_USER_BEHAVIOR = "android.treader.user.behavior";
    public static String TOPIC_USER_BEHAVIOR = "android.ireader.user.behavior";
    public static String TOPIC_USER_BEHAVIOR_V2 = "android.ireader.user.behaviorv2";
    public static String TOPIC_USER_CLICK = "ireader.user.click";
    public static String TOPIC_USER_CLICK_NRT = "ireader.user.clicknrt";
    public static String TOPIC_USER_EXPERIENCE = "android.ireader.user.experience";
    public static String TOPIC_USER_FEEDBACK = "android.ireader.user.feedback";
    public static String TOPIC_USER_RASH_PUSH = "user.rash.push";
    public static String TOPIC_USER_READ_RT = "client.user.read.rt";
    public static String TOPIC_USER_SHOWN = "ireader.user.shown";
    public static String TOPIC_USER_SHOWN_RT = "ireader.user.shown.rt";
    public static String TOPIC_USER_STATIC = "android.ireader.user.static";
    public static String TOPIC_USER_STAY_TIME = "client.user.staytime";
}
