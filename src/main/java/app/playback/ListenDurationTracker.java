/*
 * Adds up listening time in uptime milliseconds across start and pause cycles and reports it, with
 * book, page, chapter and voice details, as a stats event. start() opens a span and registers the
 * instance in the static TRACKERS list. pause() folds the running span into accumulatedTime.
 * event() reports only once at least 2000 ms have gathered, then unregisters and resets the
 * tracker. flushAll() asks every registered tracker to report with isCrash true.
 */
package app.playback;

import android.os.SystemClock;
import android.text.TextUtils;

import analytics.StatsReporter;

import app.tts.playback.BookFileUtils;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.IDuration;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

// Tracks listening duration and reports it as the "listen_time" event.
public class ListenDurationTracker implements IDuration {

    public String bookId = "0";
    public String bookName = "none";
    public Set<String> chapterIds = new LinkedHashSet<String>();
    /**
     * Wall-clock stamp taken at start(); report() does nothing while it is 0.
     */
    public long beginTime = 0;

    /**
     * Uptime at which the current span began; 0 means not running, which is what isStarted()
     * checks.
     */
    public long startUptime = 0;
    public long accumulatedTime = 0;
    public long stayTime = 0;
    /**
     * Uptime of the last pause(); start() compares it with the idle limit, and reset() sets it to
     * 0, which turns that check off.
     */
    public long pauseUptime = 0;
    public String page = "none";
    public String pageType = "none";
    public String pageKey = "none";

    /**
     * Copy-on-write, so flushAll can go through a snapshot while event() removes entries from the
     * list.
     */
    public static final List<ListenDurationTracker> TRACKERS = new CopyOnWriteArrayList<>();
    public static final int TIMEOUT_MS = 10 * 60 * 1000;

    public ListenDurationTracker() {
        init();
    }

    public static ListenDurationTracker create() {
        return new ListenDurationTracker();
    }

    public static void flushAll() {
        for (ListenDurationTracker tracker : TRACKERS) {
            if (tracker != null) {
                tracker.event(true);
            }
        }
    }

    public ListenDurationTracker addChapterId(String id) {
        if (!TextUtils.isEmpty(id)) {
            chapterIds.add(id);
        }
        return this;
    }

    public ListenDurationTracker setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public ListenDurationTracker setBookName(String bookName) {
        this.bookName = bookName;
        return this;
    }

    public ListenDurationTracker setPage(String page) {
        this.page = page;
        return this;
    }

    public ListenDurationTracker setPageKey(String key) {
        this.pageKey = key;
        return this;
    }

    public ListenDurationTracker setPageType(String type) {
        this.pageType = type;
        return this;
    }

    /**
     * If the pending time is under 2000 ms, event(false) neither reports nor resets, so a running
     * span continues and start() returns at once with only the page type changed.
     */
    public void switchPageType(String type) {
        event(false);
        if (!BookFileUtils.isReady()) {
            return;
        }
        setPageType(type);
        start();
    }

    /**
     * Clears timing, page fields and chapter ids but keeps bookId and bookName.
     */
    synchronized public void reset() {
        beginTime = 0;
        startUptime = 0;
        accumulatedTime = 0;
        pauseUptime = 0;
        pageKey = "none";
        page = "none";
        pageType = "none";
        chapterIds.clear();
    }

    private long now() {
        return SystemClock.uptimeMillis();
    }

    private boolean isIdleTimeout(long previousTime) {
        if (previousTime == 0) {
            return false;
        }
        // The limit is 600,000 × 6 = 3,600,000 ms, computed as a long. A pauseUptime of 0 means
        // there has been no pause since the last reset.
        return now() - previousTime > TIMEOUT_MS * 6L;
    }

    /**
     * Ids come out in insertion order without duplicates, so {"12","13"} gives "12,13".
     */
    private String joinChapterIds() {
        if (chapterIds.size() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        final int size = chapterIds.size();
        final String[] ids = chapterIds.toArray(new String[size]);
        for (int i = 0; i < size; i++) {
            final String id = ids[i];
            if (i != 0) {
                builder.append(",");
            }
            builder.append(id);
        }
        return builder.toString();
    }

    /**
     * Voice fields are added only when a current tone exists. Any JSON failure is logged and
     * nothing is recorded.
     */
    private void report(boolean isCrash) {
        if (beginTime == 0) {
            return;
        }
        stayTime = getStayTime();
        try {
            JSONObject value = new JSONObject();
            value.put("pointId", "661");
            value.put("page", page);
            value.put("block", "none");
            value.put("position", "none");
            value.put("page_key", pageKey);
            value.put("page_type", pageType);
            value.put("book_name", bookName);
            value.put("book_id", bookId);
            value.put("stay_time", String.valueOf(stayTime));
            value.put("listen_type", "tts");
            value.put("cid", joinChapterIds());
            value.put("begin_time", String.valueOf(beginTime));
            value.put("is_crash", isCrash);
            if (BookFileUtils.getCurrentTone() != null) {
                value.put("tonecolor_id", BookFileUtils.getCurrentTone().getToneId());
                value.put("tonecolor_name", BookFileUtils.getCurrentTone().getToneName());
                value.put("tonecolor_type", PluginRely.getTTSMode() == 1 ? "在线语音" : "离线语音");
            }
            StatsReporter.record("listen_time", value);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * For example, accumulated 5000 with a span started at uptime 100000 and now at 103000 gives
     * 8000.
     */
    public long getStayTime() {
        if (startUptime == 0) {
            return accumulatedTime;
        }
        return now() - startUptime + accumulatedTime;
    }

    public boolean isStarted() {
        return startUptime != 0;
    }

    @Override
    public void init() {
        reset();
    }

    @Override
    public void pause() {
        // pauseUptime is recorded even when not running, so the idle check measures from the
        // latest pause.
        pauseUptime = now();
        if (!isStarted()) {
            return;
        }
        accumulatedTime += pauseUptime - startUptime;
        startUptime = 0;
    }

    @Override
    public void start() {
        if (isStarted()) {
            return;
        }

        if (chapterIds.isEmpty()) {
            addChapterId(String.valueOf(
                    BookFileUtils.getCurrentTone().getChapterId()));
        }

        // Report the previous session first if paused for more than an hour.
        if (isIdleTimeout(pauseUptime)) {
            event(false);
        }
        beginTime = DATE.getFixedTimeStamp();
        startUptime = SystemClock.uptimeMillis();

        if (TextUtils.isEmpty(bookId)) {
            bookId = "0";
        }
        // The check keeps a tracker that is restarted from being listed twice, so flushAll reports
        // it once.
        if (!TRACKERS.contains(this)) {
            TRACKERS.add(this);
        }
    }

    @Override
    public void event(boolean isCrash) {
        final long stayTime = getStayTime();
        // Time under 2000 ms is neither reported nor cleared, so it keeps building up toward a
        // later event.
        if (stayTime < 2000) {
            return;
        }

        report(isCrash);
        TRACKERS.remove(this);
        reset();
    }
}
