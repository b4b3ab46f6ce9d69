package trace;

import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;

/**
 * Trace points of the reading page: when each named point was first reached in this run.
 */
public class TraceManager {
    private static final TraceManager sInstance = new TraceManager();
    private final HashMap<String, Long> mFirst = new HashMap<>();

    public static TraceManager getInstance() {
        return sInstance;
    }

    public synchronized void trace(String point) {
        if (!mFirst.containsKey(point)) {
            mFirst.put(point, System.currentTimeMillis());
            LOG.D("trace", point);
        }
    }
}
