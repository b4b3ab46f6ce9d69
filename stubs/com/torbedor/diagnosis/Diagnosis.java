// Stand-in for the diagnosis SDK (its upload server is not reachable): while enabled and
// configured with a level above 0, entries are kept in a bounded in-memory list with the
// registered public properties and written to the Android log.
package com.torbedor.diagnosis;

import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Diagnosis {

    private static final int MAX_ENTRIES = 500;
    private static final List<DiagnosisLog> entries = new ArrayList<>();
    private static boolean enabled = true;
    private static int level;
    private static int uploadInterval;
    private static int networkPolicy;
    private static DiagnosisProperties properties;
    private static Map<String, Object> globalValues;

    public static synchronized void config(int lvl, int interval, int policy) {
        level = lvl;
        uploadInterval = interval;
        networkPolicy = policy;
    }

    public static synchronized void setEnable(boolean enable) {
        enabled = enable;
    }

    public static synchronized void registerPublicParams(DiagnosisProperties props) {
        properties = props;
        globalValues = null;
    }

    public static int getScreenOrientation() {
        return Resources.getSystem().getConfiguration().orientation;
    }

    public static void codeLog(String msg, int priority) {
        add("code", msg, priority);
    }

    public static void netLog(String msg, int priority) {
        add("net", msg, priority);
    }

    public static void eventLog(String msg, int priority) {
        add("event", msg, priority);
    }

    /** Drops the kept entries when the app exits. */
    public static synchronized void onAppExit() {
        entries.clear();
    }

    private static synchronized void add(String kind, String msg, int priority) {
        if (!enabled || level <= 0) {
            return;
        }
        Map<String, Object> values = new LinkedHashMap<>();
        if (properties != null) {
            try {
                if (globalValues == null) {
                    globalValues = properties.getGlobalProperties().values;
                }
                values.putAll(globalValues);
                values.putAll(properties.getDynamicProperties().values);
            } catch (RuntimeException e) {
                DLog.e(e.getMessage());
            }
        }
        if (entries.size() >= MAX_ENTRIES) {
            entries.remove(0);
        }
        entries.add(new DiagnosisLog(kind, msg, priority, values));
        Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, priority)), "Diagnosis", kind + ": " + msg);
    }
}
