package launch;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Work done once per launch after the bookshelf has set up: counts the launches and keeps the
 * time of the previous and of this one.
 */
public class LaunchTasks {

    public static final String KEY_LAUNCH_COUNT = "launch_count";
    public static final String KEY_LAUNCH_TIME = "launch_time";
    public static final String KEY_PREVIOUS_LAUNCH_TIME = "previous_launch_time";

    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        SPHelper sp = SPHelper.getInstance();
        sp.setInt(KEY_LAUNCH_COUNT, sp.getInt(KEY_LAUNCH_COUNT, 0) + 1);
        sp.setLong(KEY_PREVIOUS_LAUNCH_TIME, sp.getLong(KEY_LAUNCH_TIME, 0));
        sp.setLong(KEY_LAUNCH_TIME, System.currentTimeMillis());
    }
}
