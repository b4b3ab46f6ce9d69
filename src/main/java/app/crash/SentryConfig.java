/*
 * Static Sentry settings and tag strings, with reported as the only field that can be reassigned
 * at runtime.
 */
package app.crash;

public class SentryConfig {
    public static String sentryDsn = "https://YOUR_SENTRY_KEY@sentry.example/134";
    public static String eventTag = "android_event_tag";
    public static String ruleAlertTag = "android$$ad$$rule$$alert";
    public static String strategyAlertEvent = "策略异常警报事件";
    public static String platform = "android";
    public static boolean reported = false;
    public static final String httpErrorTag = "http_error";
}
