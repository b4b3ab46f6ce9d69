package app.message;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

/**
 * Unread message counts by type ("community", "notice", ...), as the message server last told
 * them. Reading a count asks the server again when the last answer is older than REFRESH_MS;
 * the fresh counts serve later reads.
 */
public class MessageCountManager {
    public static final long REFRESH_MS = 60 * 1000L;
    private static final MessageCountManager INSTANCE = new MessageCountManager();

    private final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();
    private volatile long lastFetch;
    private volatile String fetchedFor;

    public static MessageCountManager getInstance() {
        return INSTANCE;
    }

    public int getUnreadCount(String type) {
        refreshIfStale();
        Integer count = counts.get(type);
        return count == null ? 0 : count;
    }

    private void refreshIfStale() {
        final String user = Account.getInstance().getUserName();
        long now = System.currentTimeMillis();
        if (user.equals(fetchedFor) && now - lastFetch < REFRESH_MS) {
            return;
        }
        if (!user.equals(fetchedFor)) {
            counts.clear();
        }
        lastFetch = now;
        fetchedFor = user;
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                if (what != HttpEvent.EVENT_STRING || !user.equals(fetchedFor)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(result));
                    JSONObject body = json.optJSONObject("body");
                    if (json.optInt("code", -1) != 0 || body == null) {
                        return;
                    }
                    Iterator<String> keys = body.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        counts.put(key, body.optInt(key, 0));
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        });
        request.getUrlString(URL.appendURLParam(URL.URL_MSG_BASE + "/msg/unread"));
    }
}
