package app.init;

import android.app.Application;

import com.torbedor.iReader.Platform.Collection.behavior.DiagnosisManager;

/**
 * Starts, once per process, the services that may run only after the user agreed to the privacy
 * terms: the diagnosis log with its public parameters. release undoes it when the app crashes.
 */
public class AppInitializer {

    private static volatile boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void init(Application application) {
        if (initialized || application == null) {
            return;
        }
        initialized = true;
        DiagnosisManager.registerPublicParams();
        DiagnosisManager.configOnce();
    }

    public static synchronized void release() {
        if (!initialized) {
            return;
        }
        initialized = false;
        DiagnosisManager.onAppExit();
    }
}
