/*
 * Static helpers that start vibrations through the system vibrator service and keep the last
 * vibrator used, so cancelVibration can stop it.
 */
package app.clipboard;

import android.content.Context;
import android.os.Vibrator;

public class VibratorHelper {
    public static Vibrator vibrator;
    public static final int DEFAULT_VIBRATE_MS = 60;


    public static void vibratePattern(Context context, long[] pattern, int repeat) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Under the Android API, repeat is an index into pattern to loop from, or -1 to play the
        // pattern once.
        vibrator.vibrate(pattern, repeat);
    }


    public static void vibrateDefault(Context context) {
        vibrateFor(context, DEFAULT_VIBRATE_MS);
    }

    public static void vibrateFor(Context context, int milliseconds) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    public static void cancelVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
