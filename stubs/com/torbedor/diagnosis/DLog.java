// Stand-in for the diagnosis SDK's own logger: writes to the Android log.
package com.torbedor.diagnosis;

import android.util.Log;

public class DLog {
    private static final String TAG = "Diagnosis";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
