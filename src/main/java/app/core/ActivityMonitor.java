package app.core;

import android.app.Activity;

import com.torbedor.iReader.app.APP;

/**
 * 记录当前处于前台（已 resume）的 Activity
 */
public final class ActivityMonitor {
    private static final ActivityMonitor instance = new ActivityMonitor();

    public static ActivityMonitor getInstance() {
        return instance;
    }

    public void onActivityResumed(Activity activity) {
        if (activity != null && APP.getCurrActivity() != activity) {
            APP.setCurrActivity(activity);
        }
    }
}
