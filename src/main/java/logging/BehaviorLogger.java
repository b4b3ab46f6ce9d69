package logging;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The steps of the chapter-fee chain of the open book, kept in order. flush and report write them
 * to the behaviour log; mark starts a new step group that reset drops again.
 */
public class BehaviorLogger {
    private static final String TAG = "BehaviorLogger";
    private static final BehaviorLogger INSTANCE = new BehaviorLogger();
    private final List<String> mSteps = new ArrayList<>();
    private int mMark;

    public static BehaviorLogger getInstance() {
        return INSTANCE;
    }

    public void d(String step) {
        LOG.D(TAG, step);
    }

    public synchronized void log(String step) {
        mSteps.add(step);
    }

    public void log(Map<String, String> values) {
        log(String.valueOf(values));
    }

    public void logMap(Map<String, String> values) {
        log(values);
    }

    public synchronized void begin() {
        mSteps.clear();
        mMark = 0;
    }

    public synchronized void mark() {
        mMark = mSteps.size();
    }

    public synchronized void reset() {
        while (mSteps.size() > mMark) {
            mSteps.remove(mSteps.size() - 1);
        }
    }

    public void clear() {
        begin();
    }

    public synchronized void flush() {
        if (!mSteps.isEmpty()) {
            BEvent.event("chap_fee", android.text.TextUtils.join("|", mSteps));
        }
        begin();
    }

    public synchronized void report(Map<String, String> values) {
        values.put("steps", android.text.TextUtils.join("|", mSteps));
        BEvent.event("read_error", values);
        begin();
    }

    public void reportReadError(Map<String, String> values) {
        report(values);
    }
}
