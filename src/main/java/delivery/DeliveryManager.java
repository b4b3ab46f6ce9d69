package delivery;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The reading tasks delivered for a book: asked from the server at most every ten minutes per
 * book. State 0 until the first answer of this reading, 1 after.
 */
public class DeliveryManager {
    private static final long INTERVAL = 600000L;
    private static final DeliveryManager INSTANCE = new DeliveryManager();
    private final Map<String, Long> mRefreshed = new ConcurrentHashMap<>();
    private volatile int mState;
    private volatile boolean mTaskRefresh;

    public static DeliveryManager getInstance() {
        return INSTANCE;
    }

    public int getState() {
        return mState;
    }

    public boolean isTaskRefreshNeeded() {
        return mTaskRefresh;
    }

    public boolean needRefresh(String bookId) {
        Long last = TextUtils.isEmpty(bookId) ? null : mRefreshed.get(bookId);
        return !TextUtils.isEmpty(bookId) && (last == null || System.currentTimeMillis() - last > INTERVAL);
    }

    public void refresh(final String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        mRefreshed.put(bookId, System.currentTimeMillis());
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((http, event, data) -> {
            if (event == HttpChannel.EVENT_STRING) {
                try {
                    mTaskRefresh = new JSONObject(String.valueOf(data)).optBoolean("taskRefresh");
                    mState = 1;
                } catch (Exception e) {
                    LOG.e(e);
                }
            } else if (event == HttpChannel.EVENT_ERROR) {
                mRefreshed.remove(bookId);
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/delivery/refresh?bookId=" + bookId));
    }

    public void clear() {
        mState = 0;
        mTaskRefresh = false;
    }

    public void release(int bookId) {
        mRefreshed.remove(String.valueOf(bookId));
    }
}
