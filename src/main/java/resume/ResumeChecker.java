package resume;

import android.app.Application;
import android.content.Context;

import app.init.AppInitializer;
import privacy.PrivacyDialogs;

/**
 * Run when the bookshelf resumes: if the privacy terms were accepted elsewhere (another screen or
 * process) after start-up, the consent-gated services are started now.
 */
public class ResumeChecker {

    public static void check(Context context) {
        if (AppInitializer.isInitialized() || !PrivacyDialogs.isNetWarnAccepted()) {
            return;
        }
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            AppInitializer.init((Application) app);
        }
    }
}
