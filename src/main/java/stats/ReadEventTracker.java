package stats;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Events of reading: clicks, with the time since the last chapter was asked for.
 */
public class ReadEventTracker {
    private static final ReadEventTracker INSTANCE = new ReadEventTracker();
    private long mChapterRequestTime;

    public static ReadEventTracker getInstance() {
        return INSTANCE;
    }

    public void markChapterRequest() {
        mChapterRequestTime = System.currentTimeMillis();
    }

    /** from: where the click happened; "ms" the time since the last chapter request (0 if none). */
    public void trackClick(String event, String from) {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("from", from);
        map.put("ms", String.valueOf(mChapterRequestTime == 0 ? 0 : System.currentTimeMillis() - mChapterRequestTime));
        BEvent.event(event, map);
    }
}
