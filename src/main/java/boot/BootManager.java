package boot;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.ad.AdService;
import com.torbedor.iReader.tools.LOG;

import privacy.PrivacyDialogs;

/**
 * Starts the background services once per process, after the bookshelf is shown and the network
 * warning has been accepted: the ad task service with its schedule.
 */
public class BootManager {

    private static final BootManager instance = new BootManager();
    private boolean started;

    public static BootManager getInstance() {
        return instance;
    }

    public synchronized void start(Context context) {
        if (started || context == null || !PrivacyDialogs.isNetWarnAccepted()) {
            return;
        }
        try {
            context.startService(new Intent(context, AdService.class));
            started = true;
        } catch (Exception e) {
            // Refused while the app is in the background; tried again on the next call.
            LOG.e(e);
        }
    }
}
