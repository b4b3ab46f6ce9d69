package ue;

import com.torbedor.iReader.DB.SPHelper;

/**
 * When a request was last made, by key (0 when never).
 */
public class RequestTimeStore {
    private static final RequestTimeStore INSTANCE = new RequestTimeStore();

    public static RequestTimeStore getInstance() {
        return INSTANCE;
    }

    public long getLong(String key, long defValue) {
        return SPHelper.getInstance().getLong("request_time_" + key, defValue);
    }
}
