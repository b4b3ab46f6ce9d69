package app.init;

import android.app.Application;

import com.torbedor.iReader.Platform.Collection.behavior.DiagnosisManager;

import app.alarm.AlarmLoopHandler;
import app.alarm.AlarmLooper;

/**
 * Starts, once per process, the services that may run only after the user agreed to the privacy
 * terms: the diagnosis log with its public parameters, and the alarm loop whose handler syncs the
 * shelf (ActivityTracker stops and restarts it with the foreground). release undoes the diagnosis
 * log when the app crashes.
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
        AlarmLooper.getInstance().addListener(new AlarmLoopHandler());
        AlarmLooper.getInstance().startAlarm();
    }

    public static synchronized void release() {
        if (!initialized) {
            return;
        }
        initialized = false;
        DiagnosisManager.onAppExit();
    }
}
