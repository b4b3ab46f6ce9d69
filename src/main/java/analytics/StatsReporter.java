package analytics;

import android.content.Context;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.http.HttpRequest;

/**
 * Statistics events (named events with their properties, durations, push openings). Events
 * wait in memory until prepare/init has run and are then written, one JSON line each, to the
 * statistics file; flush sends the file to the log server and starts a new one.
 */
public class StatsReporter {
    private static final List<String> sPending = new ArrayList<>();
    private static String sFile;
    private static String sUser = "";
    /** The page in front ("page_key"): events carry it. */
    public static final android.os.Bundle pageParams = new android.os.Bundle();

    /**
     * Before init. With consent given before this start (no privacy answer in this process), init
     * runs now and the events kept in memory are sent; otherwise they are dropped.
     */
    public static synchronized void prepare() {
        if (privacy.PrivacyDialogs.isNetWarnAccepted() && !privacy.PrivacyDialogs.netWarnAccepted) {
            init(com.torbedor.iReader.app.APP.getAppContext());
            flush();
            return;
        }
        sPending.clear();
    }

    public static synchronized void init(Context context) {
        sFile = PATH.getCacheDirInternal() + "stats.log";
        for (String line : sPending) {
            write(line);
        }
        sPending.clear();
    }

    public static synchronized void setUser(String user) {
        sUser = user == null ? "" : user;
    }

    public static void setUserName(String user) {
        setUser(user);
    }

    /** The user has just signed in: the events from now on carry the account. */
    public static void onLoggedIn() {
        setUser(com.torbedor.iReader.account.Account.getInstance().getUserName());
    }

    private static void write(String line) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(sFile, true);
            out.write((line + "\n").getBytes("UTF-8"));
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            FILE.close(out);
        }
    }

    public static synchronized void track(String event, JSONObject properties) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            json.put("time", System.currentTimeMillis());
            json.put("user", sUser);
            json.putOpt("page_key", pageParams.getString("page_key"));
            json.put("properties", properties == null ? new JSONObject() : properties);
        } catch (Exception e) {
            LOG.e(e);
            return;
        }
        if (sFile == null) {
            sPending.add(json.toString());
        } else {
            write(json.toString());
        }
    }

    /** How long a book took from the open request to its first page, and where the request came from. */
    public static void reportOpenTime(String bookId, String bookType, long millis, String source, boolean isCartoon) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("book_id", bookId);
            properties.put("book_type", bookType);
            properties.put("duration", millis);
            properties.put("source", source);
            properties.put("is_cartoon", isCartoon);
        } catch (Exception e) {
            LOG.e(e);
            return;
        }
        track("open_book_time", properties);
    }

    /** A notice the reader was shown over a book (e.g. the tip on going back to where reading aloud is). */
    public static void report(int bookId, String message) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("book_id", bookId);
            properties.put("message", message);
        } catch (Exception e) {
            LOG.e(e);
            return;
        }
        track("reader_notice", properties);
    }

    /** The text of the page being read (its first sentence), where it stands in the book. */
    public static void reportReadContent(int bookId, String chapterName, String content, String format, int chapter, float percent) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("book_id", bookId);
            properties.put("chapter_name", chapterName);
            properties.put("content", content);
            properties.put("format", format);
            properties.put("chapter", chapter);
            properties.put("percent", (double) percent);
        } catch (Exception e) {
            LOG.e(e);
            return;
        }
        track("read_content", properties);
    }

    public static void trackEvent(String event, JSONObject properties) {
        track(event, properties);
    }

    public static void onEvent(String event, JSONObject properties) {
        track(event, properties);
    }

    public static void report(String event, JSONObject properties) {
        track(event, properties);
    }

    /** An action on a book (e.g. "Next" chapter) from a part of the app (e.g. "tts"). */
    public static void report(int bookId, String action, String source) {
        track("book_action", props("book_id", String.valueOf(bookId), "action", action, "source", source));
    }

    /** Auto-order was switched off in the book. */
    public static void report(int bookId) {
        track("auto_order_off", props("book_id", String.valueOf(bookId)));
    }

    public static void record(String event, JSONObject properties) {
        track(event, properties);
    }

    public static void reportEvent(String event, JSONObject properties) {
        track(event, properties);
    }

    private static JSONObject props(String... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            try {
                json.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        return json;
    }

    /** How long from source to target took, in ms. */
    public static void reportDuration(String source, String target, long durationMs) {
        track("duration", props("source", source, "target", target, "duration", String.valueOf(durationMs)));
    }

    public static void reportEvent(String source, String target, long durationMs) {
        reportDuration(source, target, durationMs);
    }

    public static void reportPushEvent(String pushId, String title, String subtitle, String data, String action) {
        track("push_open", props("push_id", pushId, "title", title, "subtitle", subtitle, "data", data, "action", action));
    }

    /** Sends what the statistics file holds to the log server; the file starts anew. */
    public static void flush() {
        final String path;
        synchronized (StatsReporter.class) {
            if (sFile == null || !FILE.isExist(sFile)) {
                return;
            }
            path = sFile + ".sending";
            FILE.rename(sFile, path);
        }
        byte[] data = FILE.readBytes(path);
        FILE.delete(path);
        if (data != null && data.length > 0) {
            new HttpRequest().post(URL.appendURLParam(URL.URL_LOG_BASE + "/stats/upload"), data);
        }
    }
}
