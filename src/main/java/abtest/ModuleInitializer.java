package abtest;

import android.app.Application;

import com.torbedor.iReader.tools.LOG;

import privacy.PrivacyDialogs;

/**
 * Starts the AB test module when the application is created: once the network warning has been
 * accepted, the fee and video-back experiments fetch their groups (each skips itself while its
 * stored result is still current).
 */
public class ModuleInitializer {

    public static void init(Application application) {
        if (!PrivacyDialogs.isNetWarnAccepted()) {
            return;
        }
        try {
            FeeAbTest.INSTANCE.requestAbTest();
            VideoBackAbTest.INSTANCE.requestVideoBackAb();
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
