package analytics;

/**
 * Keeps whether the app is in front and since when; the crash log writes it beside each crash.
 */
public final class CrashRecorder {
    private static final CrashRecorder instance = new CrashRecorder();
    private volatile boolean foreground;
    private volatile long since;

    public static CrashRecorder getInstance() {
        return instance;
    }

    public void onForeground() {
        foreground = true;
        since = System.currentTimeMillis();
    }

    public void onBackground() {
        foreground = false;
        since = System.currentTimeMillis();
    }

    public String describe() {
        return (foreground ? "foreground" : "background") + " since " + since;
    }
}
