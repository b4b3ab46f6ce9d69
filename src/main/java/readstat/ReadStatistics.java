package readstat;

import android.os.SystemClock;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Reading statistics of the app as a whole: the time between two flushes (the app coming to the
 * front, the user leaving it) is written out as a "read_stat" event, in seconds.
 */
public class ReadStatistics {
    private static long sLastFlushClock;

    public static synchronized void flush() {
        long now = SystemClock.elapsedRealtime();
        if (sLastFlushClock > 0 && now > sLastFlushClock) {
            BEvent.event("read_stat", String.valueOf((now - sLastFlushClock) / 1000));
        }
        sLastFlushClock = now;
    }
}
